/*
 * Robolectric tests of the push SDK as the app starts it. setUp starts a PushServer and writes
 * push_global.prop so that both push hosts point at its "/v1/" path. Each test then feeds
 * PushMessagingService intents and checks the server's records, PushPrefs and the posted
 * notifications. Token tests follow the bind through "_fcm_token", "_vc" and "_bind_time"; message
 * tests queue payloads on the server and wake the service so it loads them. Results are awaited
 * with idleUntil or the server's await, because the requests finish outside the test's own calls.
 */
package com.peltevio;

import static org.galvalor.stark.core.StarkTestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.peltevio.sdk.push.PushConfig;
import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.fcm.PushMessagingService;

import io.flutter.facade.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.PushServer;
import unnamed.PushPrefs;
import unnamed.SdkCore;

/**
 * Push from the app's start, against the push server stand-in (push_global.prop in the files dir
 * points at it). The test delivers what FCM would: the token and the message wake-up.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private PushServer server;
    private String clientId;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new PushServer();
        pointAt(server.url("/v1/"));
        // The server records tokens and messages under this id, so every test reads it after
        // setUp.
        clientId = SdkCore.getClientId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Overwrites the file each time, so a later call redirects both hosts; the failed-bind test
     * moves them to "/down/" and back this way.
     */
    private void pointAt(String host) throws IOException {
        try (FileOutputStream out = new FileOutputStream(app.getFileStreamPath("push_global.prop"))) {
            out.write(("push_host1=" + host + "\npush_host2=" + host + "\n").getBytes("UTF-8"));
        }
    }

    private void deliver(Intent intent) {
        // Builds a fresh service and runs one start command with the intent, as a delivery from
        // Firebase messaging would.
        Robolectric.buildService(PushMessagingService.class, intent).create().startCommand(0, 1);
    }

    private void deliverToken(String token) {
        deliver(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", token));
    }

    /**
     * The tests send this broadcast, then idle the main looper, at each point where a pending bind
     * could be retried.
     */
    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sorted, so comparisons don't depend on the order in which notifications were posted.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * A payload PushDataParser accepts: type 0, style 0, the given title, text "t", and no url.
     */
    private static String notice(String title) {
        return "{\"type\":0,\"style\":0,\"title\":\"" + title + "\",\"text\":\"t\"}";
    }

    private Notification shown(String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void initTakesTheAppsConfigAndFailsWithoutOne() {
        PushConfig config = PushSdk.getConfig();
        // The app's config uses the package name as pid.
        assertEquals(app.getPackageName(), config.getPid());
        try {
            // A null config must make build throw with exactly that message; finally puts the
            // original config back for later tests.
            PushSdk.newBuilder(app).initConfiguration(null).build();
            fail();
        } catch (Exception e) {
            assertEquals("config must not be null", e.getMessage());
        } finally {
            PushSdk.newBuilder(app).initConfiguration(config);
        }
    }

    @Test
    public void tokenBindsOnceAndIsStored() throws Exception {
        deliverToken("token-a");
        // The token is stored once it is bound. After that, a screen-on and 300 ms give any second
        // bind time to happen, and the server must still hold the token only once.
        idleUntil(() -> "token-a".equals(PushPrefs.getString(app, "_fcm_token")));
        screenOn();
        Thread.sleep(300);
        assertEquals(Collections.singletonList("token-a"), server.tokens(clientId));
        // "_vc" holds the app's version code as text.
        assertEquals(String.valueOf(SdkCore.getVersionCode()), PushPrefs.getString(app, "_vc"));
    }

    @Test
    public void failedBindIsRetriedAfterTheInterval() throws Exception {
        PushPrefs.putString(app, "_fcm_token", "token-old"); // a refreshed token fails to bind
        // The bind of token-b goes to "/down/", which the test only waits to see requested.
        pointAt(server.url("/down/"));
        deliverToken("token-b");
        assertNotNull(server.await("/down/bind", 10000));
        pointAt(server.url("/v1/"));
        screenOn();
        // Right after the failure, a screen-on must not rebind within 300 ms.
        assertNull(server.await("/v1/bind", 300));
        // Setting the last bind time 9 hours back (32400000 ms) makes the retry interval pass, so
        // a later screen-on rebinds and stores token-b.
        PushPrefs.putString(app, "_bind_time",
                String.valueOf(System.currentTimeMillis() - 9 * 60 * 60 * 1000L));
        idleUntil(() -> {
            screenOn();
            return "token-b".equals(PushPrefs.getString(app, "_fcm_token"));
        });
        assertEquals("token-b", server.tokens(clientId).get(0));
    }

    @Test
    public void sentMessagesAreShownAsNotifications() throws Exception {
        // First carries a link and an open page style and Second has neither, so their taps take
        // different paths below.
        server.send(clientId, 1, notice("First").replace("}",
                ",\"url\":\"https://example.com/event\",\"open_page_style\":\"1\"}"));
        server.send(clientId, 1, notice("Second"));
        // The wake-up intent carries no payload; the service fetches both queued messages from the
        // server.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT"));
        idleUntil(() -> titles().size() == 2);
        assertEquals(List.of("First", "Second"), titles());
        // Shown messages are reported back through "/v1/shown".
        assertNotNull(server.await("/v1/shown", 10000));
        // Style 0 must resolve to the host's stat_notify_chat icon.
        assertEquals(android.R.drawable.stat_notify_chat, shown("First").getSmallIcon().getResId());
        // a tap on the push with a link opens the link through the host's callbacks
        shown("First").contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/event", link.getDataString());
        shown("Second").contentIntent.send();
        // Without a link, the tap starts the launch activity with from=1 and source "push".
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("from", -1));
        assertEquals("push", tap.getStringExtra("source"));
    }

    @Test
    public void messagesWithoutHandlerOrPayloadAreDropped() throws Exception {
        // Type 7 has no registered handler and "not json" fails parsing, so only Shown may become
        // a notification. The extra 300 ms and idle give any late notification a chance to appear
        // before the check.
        server.send(clientId, 7, notice("No handler"));
        server.send(clientId, 1, "not json");
        server.send(clientId, 1, notice("Shown"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT"));
        idleUntil(() -> titles().size() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Shown"), titles());
    }
}
