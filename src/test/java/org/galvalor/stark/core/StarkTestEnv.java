package org.galvalor.stark.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.galvalor.stark.game.ads.config.StarkUrlConfigProp;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdLisener;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdListener;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.server.StarkAdServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.EventLogTarget;

/**
 * The ad service stand-in for the Stark tests, and the SDK pointed at it the way the app's own
 * settings do: stark_config_url.prop (an updated copy in the files dir) read by StarkUrlConfigProp.
 */
public final class StarkTestEnv {

    private StarkTestEnv() {
    }

    public static StarkAdServer startServer(Application app) throws Exception {
        return startServer(app, resource("stark_ad_service.json"));
    }

    /**
     * The ad service stand-in serving the given configuration, the SDK's settings pointed at it.
     */
    public static StarkAdServer startServer(Application app, String configJson) throws Exception {
        StarkAdServer server = new StarkAdServer(configJson);
        write(app, StarkUrlConfigProp.PROP_FILE, "stark.strategy.url=" + server.getStrategyUrl() + "\nstark.athene.url="
                + server.getOfferUrl() + "\n");
        StarkUrlConfigProp.reload(app);
        return server;
    }

    /**
     * The SDK on this test's Application (the app's start starts it once per test JVM, as in an
     * app's single process), and the ad service stand-in serving stubs/' stark_api_service.json.
     */
    public static StarkAdServer startApi(Application app) throws Exception {
        StarkGlobalParameter.sContext = app;
        StarkGlobalParameter.setStarkApplication(app);
        return startServer(app, stub("org/galvalor/stark/server/stark_api_service.json"));
    }

    /**
     * A file of stubs/ as text.
     */
    public static String stub(String path) throws Exception {
        return Files.readString(Path.of("stubs", path));
    }

    /**
     * Writes a settings file to the app's files dir.
     */
    public static void write(Context app, String fileName, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(app.getFileStreamPath(fileName))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Loads the ad and waits for the answer: the loaded ad, or null after "fail " and the error
     * went into calls.
     */
    public static InterstitialWrapperAd load(InterstitialWrapperAd ad, final List<String> calls) throws Exception {
        final Object[] answer = new Object[1];
        ad.setAdListener(new InterstitialWrapperAdLisener() {
            @Override
            public void onAdLoaded(InterstitialWrapperAd loaded) {
                answer[0] = loaded;
            }

            @Override
            public void onAdFail(AdErrorCode adErrorCode) {
                answer[0] = failed(calls, adErrorCode);
            }
        });
        ad.load();
        return answer(answer);
    }

    public static RewardVideoAd load(RewardVideoAd ad, final List<String> calls) throws Exception {
        final Object[] answer = new Object[1];
        ad.setAdListener(new RewardAdListener() {
            @Override
            public void onAdLoaded(RewardVideoAd loaded) {
                answer[0] = loaded;
            }

            @Override
            public void onAdFail(AdErrorCode adErrorCode) {
                answer[0] = failed(calls, adErrorCode);
            }
        });
        ad.load();
        return answer(answer);
    }

    public static NativeAd load(NativeAdLoader loader, final List<String> calls) throws Exception {
        final Object[] answer = new Object[1];
        loader.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd loaded) {
                answer[0] = loaded;
            }

            @Override
            public void onAdFail(AdErrorCode adErrorCode) {
                answer[0] = failed(calls, adErrorCode);
            }
        });
        loader.load();
        return answer(answer);
    }

    private static AdErrorCode failed(List<String> calls, AdErrorCode adErrorCode) {
        calls.add("fail " + adErrorCode);
        return adErrorCode;
    }

    @SuppressWarnings("unchecked")
    private static <T> T answer(final Object[] answer) throws Exception {
        idleUntil(() -> answer[0] != null);
        return answer[0] instanceof AdErrorCode ? null : (T) answer[0];
    }

    /**
     * Shows a full-screen ad (interstitial wrapper or rewarded video), taps it if asked, keeps it
     * up for the given time and closes it.
     */
    public static void showAndClose(Object ad, boolean click, long millis) throws Exception {
        if (ad instanceof RewardVideoAd) {
            ((RewardVideoAd) ad).show();
        } else {
            ((InterstitialWrapperAd) ad).show();
        }
        ActivityController<?> screen = fullScreen();
        if (click) {
            ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        }
        advance(millis);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The full-screen activity that a show started, taken to resumed.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<?> fullScreen() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(shown);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(shown.getComponent().getClassName()),
                shown).setup();
    }

    /**
     * Adds the view to the layout under a new id.
     */
    public static <T extends View> T view(ViewGroup parent, T child) {
        child.setId(View.generateViewId());
        parent.addView(child);
        return child;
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

    /**
     * A shown ad's events as calls: "impressed", "clicked", "rewarded", "closed".
     */
    public static class Events implements InterstitialWrapperEventListener {
        private final List<String> calls;

        public Events(List<String> calls) {
            this.calls = calls;
        }

        @Override
        public void onRewarded(RewardTerm rewardTerm) {
            calls.add("rewarded");
        }

        @Override
        public void onAdImpressed() {
            calls.add("impressed");
        }

        @Override
        public void onAdClicked() {
            calls.add("clicked");
        }

        @Override
        public void onAdClosed() {
            calls.add("closed");
        }
    }

    /**
     * Watches what reaches the app's own reporter, which stays in place: the event ids, and each
     * fill's result code and advertiser.
     */
    public static class Watcher implements StarkEventsReporter.IEventsReporter {
        public final List<Integer> ids = Collections.synchronizedList(new ArrayList<Integer>());
        public final List<String> fillResults = Collections.synchronizedList(new ArrayList<String>());
        public final List<String> advertisers = Collections.synchronizedList(new ArrayList<String>());
        private final StarkEventsReporter.IEventsReporter appReporter = StarkEventsReporter.getReporter();

        public static Watcher watch() {
            Watcher watcher = new Watcher();
            assertNotNull(watcher.appReporter);
            StarkEventsReporter.init(watcher);
            return watcher;
        }

        @Override
        public void LogEventSimplifyLogger(EventLogTarget target, String message) {
            appReporter.LogEventSimplifyLogger(target, message);
        }

        @Override
        public void logEvent(Context context, int eventId, Bundle data) {
            ids.add(eventId);
            if (eventId == 67246709) { // fill
                fillResults.add(data.getString("result_code_s"));
                advertisers.add(data.getString("advertiser_s"));
            }
            appReporter.logEvent(context, eventId, data);
        }

        @Override
        public void logEventThenFlush(Context context, int eventId, Bundle data) {
            ids.add(eventId);
            appReporter.logEventThenFlush(context, eventId, data);
        }
    }
}
