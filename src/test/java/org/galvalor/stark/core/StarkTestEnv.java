package org.galvalor.stark.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.galvalor.stark.game.ads.config.StarkUrlConfigProp;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.server.StarkAdServer;

import unnamed.EventLogTarget;

/**
 * The ad service stand-in for the Stark tests, and the SDK pointed at it the way the app's own
 * settings do: stark_config_url.prop (an updated copy in the files dir) read by StarkUrlConfigProp.
 */
public final class StarkTestEnv {

    private StarkTestEnv() {
    }

    public static StarkAdServer startServer(Application app) throws Exception {
        StarkAdServer server = new StarkAdServer(resource("stark_ad_service.json"));

        FileOutputStream prop = new FileOutputStream(app.getFileStreamPath(StarkUrlConfigProp.PROP_FILE));
        prop.write(("stark.strategy.url=" + server.getStrategyUrl() + "\nstark.athene.url=" + server.getOfferUrl() + "\n")
                .getBytes("UTF-8"));
        prop.close();
        StarkUrlConfigProp.reload(app);
        return server;
    }

    /**
     * A test resource file as text.
     */
    public static String resource(String name) throws Exception {
        InputStream in = StarkTestEnv.class.getClassLoader().getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds of real time.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Moves the main looper's clock on, running what falls due.
     */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The host's reporter: keeps every event it is given.
     */
    public static class Reporter implements StarkEventsReporter.IEventsReporter {
        public final List<Integer> ids = Collections.synchronizedList(new ArrayList<Integer>());
        public final List<Bundle> bundles = Collections.synchronizedList(new ArrayList<Bundle>());
        public final List<String> channelEvents = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void LogEventSimplifyLogger(EventLogTarget level, String message) {
            channelEvents.add(message);
        }

        @Override
        public void logEvent(android.content.Context context, int eventId, Bundle data) {
            ids.add(eventId);
            bundles.add(data);
        }

        @Override
        public void logEventThenFlush(android.content.Context context, int eventId, Bundle data) {
            logEvent(context, eventId, data);
        }

        public Bundle first(int eventId) {
            synchronized (ids) {
                int i = ids.indexOf(eventId);
                return i < 0 ? null : bundles.get(i);
            }
        }
    }
}
