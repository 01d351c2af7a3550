/*
 * Robolectric tests of the library's analytics, cloud config, Odin and promotion tracking as
 * LibraryApplication starts them. setUp starts an AnalyticsServer fed from attributes.json in the
 * cache dir, and writes alex.prop so the event, ad, cloud attribute and Odin device URLs all point
 * at it. Tests then log events, rewrite the attribute JSON or send install broadcasts, and wait
 * for a request body or a state change. server.await returns a body from the path that contains
 * the given text, or null once its wait runs out.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.cloud.library.CloudCache;
import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.cylato.recommend.receiver.AppInstallReceiver;
import org.elrotec.DefaultOdinConfig;
import org.elrotec.OdinService;
import org.elrotec.RemoteConfigs;
import org.galvalor.stark.game.logger.GameStatisticLogger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import server.AnalyticsServer;
import unnamed.OdinRuntime;

/**
 * Analytics, cloud config, Odin and promotion tracking, from the app's start (LibraryApplication),
 * against the loopback stand-in of their servers. alex.prop in the files dir points the engines at
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsCloudTest {

    /**
     * Upper bound in ms for idleUntil and the server waits.
     */
    private static final long WAIT = 10000;

    private Application app;
    private AnalyticsServer server;
    private File attributes;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The server answers cloud attribute requests from this file, so a test changes the cloud
        // config by rewriting it.
        attributes = new File(app.getCacheDir(), "attributes.json");
        server = new AnalyticsServer(attributes);
        write(app.getFileStreamPath("alex.prop"),
                "server_url=" + server.url("/alex/event") + "\n"
                        + "advertisement_server_url=" + server.url("/alex/ad") + "\n"
                        + "cloud_attribute_url=" + server.url("/cloud/attribute") + "\n"
                        + "odin_device_stable_url=" + server.url("/odin/stable") + "\n");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs main-looper work until the condition holds, for at most WAIT ms.
     */
    private static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition)
            throws Exception {
        // Returns false instead of failing, so callers wrap it in assertTrue; the 20 ms sleep lets
        // other threads progress between idles.
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void modulesStartWithTheApp() {
        // The app start must already have run: the app is LibraryApplication, Odin holds its
        // default config, an AppInstallReceiver listens for package additions, and the promotion
        // prefs exist.
        assertTrue(app instanceof LibraryApplication);
        assertTrue(OdinRuntime.getInstance().getConfig() instanceof DefaultOdinConfig);
        boolean installReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            installReceiver |= receiver instanceof AppInstallReceiver
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED);
        }
        assertTrue(installReceiver);
        assertNotNull(GameCenterCloudHelper.INSTANCE.getPreferences());
    }

    @Test
    public void eventLoggedByTheGameReachesTheAnalyticsServer() throws Exception {
        Bundle params = new Bundle();
        params.putString("name_s", "level_up");
        GameStatisticLogger.logEvent(84047221, params);
        // The body must contain the event name, the id 84047221 and the channel "official".
        String body = server.await("/alex/event", "level_up", WAIT);
        assertNotNull(body);
        assertTrue(body.contains("84047221"));
        assertTrue(body.contains("\"channel\":\"official\""));
    }

    @Test
    public void eventsOfAFailedUploadGoWithTheNextOne() throws Exception {
        // With the server down, the first upload fails. setUp then starts a new server and
        // rewrites alex.prop, and the failed event must still arrive once the second one is
        // logged.
        server.stop();
        Bundle params = new Bundle();
        params.putString("name_s", "first_try");
        GameStatisticLogger.logEvent(84047221, params);
        Thread.sleep(500);
        setUp();
        params.putString("name_s", "second_try");
        GameStatisticLogger.logEvent(84047221, params);
        assertNotNull(server.await("/alex/event", "first_try", WAIT));
    }

    @Test
    public void cloudAttributeReachesCacheAndListener() throws Exception {
        // The attribute file lists com.a.game and com.b.game under one key; CloudCache must end up
        // holding that same list.
        write(attributes, "{\"g_trade_game_app_v1\":{\"AHBJfm7\":\"com.a.game;com.b.game\"}}");
        final SharedPreferences promote = GameCenterCloudHelper.INSTANCE.getPreferences();
        long now = System.currentTimeMillis();
        // the listener keeps awaited installs of promoted games and drops those no more promoted
        promote.edit().putLong("install&com.a.game&SqCard&A", now)
                .putLong("install&com.old.game&SqCard&Old", now)
                .putLong("install&com.old.game&Splash&Old", now).commit();

        // Waits for the listener's pass: the SqCard entry of the game that is no longer listed
        // must go, while the listed game's entry and the Splash entry stay.
        assertTrue(idleUntil(() -> !promote.contains("install&com.old.game&SqCard&Old")));
        assertEquals("com.a.game;com.b.game", CloudCache.getString("AHBJfm7", ""));
        assertTrue(promote.contains("install&com.a.game&SqCard&A"));
        assertTrue(promote.contains("install&com.old.game&Splash&Old"));
    }

    @Test
    public void installOfPromotedGameWithinTheHourLogsConversion() throws Exception {
        SharedPreferences promote = GameCenterCloudHelper.INSTANCE.getPreferences();
        long now = System.currentTimeMillis();
        // Each key joins "install", the package and two more parts with '&', and its value is a
        // time: one entry is 10 minutes old, the other 2 hours old.
        promote.edit().putLong("install&com.a.game&SqCard&GameA", now - 10 * 60 * 1000L)
                .putLong("install&com.c.game&Splash&GameC", now - 2 * 60 * 60 * 1000L).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a.game")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.c.game")));
        shadowOf(Looper.getMainLooper()).idle();

        String body = server.await("/alex/event", "com.a.game", WAIT);
        assertNotNull(body);
        // The SqCard part of the key shows up as game_label_s "sq_card" in the conversion event.
        assertTrue(body.contains("\"game_label_s\":\"sq_card\""));
        assertTrue(body.contains("84047221"));
        // Logging the conversion removes its entry.
        assertFalse(promote.contains("install&com.a.game&SqCard&GameA"));
        // more than an hour ago: no conversion, the entry stays
        assertNull(server.await("/alex/event", "com.c.game", 300));
        assertTrue(promote.contains("install&com.c.game&Splash&GameC"));
    }

    @Test
    public void remoteConfigsReadOdinConfig() throws Exception {
        // retryLimit starts at 2. Once the attribute file sets new values in its group, it must
        // become 7, while tripleLimit still reads 100.
        assertEquals(2, RemoteConfigs.retryLimit.getValue());
        write(attributes, "{\"g_mod_flutter\":{\"SNcwwo\":\"7\",\"6HQfLlg\":\"500\"}}");
        assertTrue(idleUntil(() -> RemoteConfigs.retryLimit.getValue() == 7));
        assertEquals(100, RemoteConfigs.tripleLimit.getValue());
    }

    @Test
    public void odinServiceReportsTheDevice() throws Exception {
        // Starting OdinService must post a device report carrying client_id and the channel to the
        // stable URL.
        Robolectric.buildService(OdinService.class).create().startCommand(0, 1);
        String body = server.await("/odin/stable", "client_id", WAIT);
        assertNotNull(body);
        assertTrue(body.contains("\"channel\":\"official\""));
    }
}
