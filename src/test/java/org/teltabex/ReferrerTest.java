/*
 * Install referrer tracking and activation reporting are tested under Robolectric, with events
 * checked at a local AnalyticsServer. Before each test, alex.prop in the files dir is written so
 * that event posts go to the server's /alex/event path. Tests then poll the server with
 * await(path, substring, timeout) for a matching body. Referrer broadcasts are followed by idling
 * the main looper, so the receivers have run before Prefs is checked. Backdating last_session_time
 * places a broadcast inside or outside the app's recording window.
 */
package org.teltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teltabex.xrg.receiver.ActivateReceiver;
import org.teltabex.xrg.receiver.InstallReferrerTracker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.AnalyticsServer;
import unnamed.ActivateListener;
import unnamed.Prefs;

/**
 * Install referrer and activation, from the app's start, with alex.prop pointing the analytics
 * engine at the loopback stand-in of its server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    /**
     * The timeout in milliseconds passed to server.await for events the test expects to arrive.
     */
    private static final long WAIT = 10000;
    /**
     * Prefs key that the tests read as the count of recorded referrer broadcasts.
     */
    private static final String COUNT = "sp_key_chl_c_cge_c";

    private Application app;
    private AnalyticsServer server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new AnalyticsServer(app.getFileStreamPath("none.json"));
        write("alex.prop", "server_url=" + server.url("/alex/event") + "\n");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void write(String file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(app.getFileStreamPath(file))) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private void referrerBroadcast(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", referrer));
        // Idling the main looper runs the registered receivers before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sessionStartedMinutesAgo(int minutes) {
        // The timestamp moves back by minutes times 60000 ms, computed in long; for example, 10
        // gives 600000 ms before now.
        Prefs.putLong("last_session_time", System.currentTimeMillis() - minutes * 60000L);
    }

    @Test
    public void referrerBroadcastIsSavedAndReportedAndOneOutsideTheWindowIsNotRecorded()
            throws Exception {
        referrerBroadcast("utm_source=ads&utm_campaign=first");
        assertEquals("utm_source=ads&utm_campaign=first", Prefs.getReferrers()[0]);
        // The first broadcast is saved as the first referrer and counts once.
        assertEquals(1, Prefs.getLong(COUNT, 0));
        String body = server.await("/alex/event", "\"event\":101", WAIT);
        assertNotNull(body);
        assertTrue(body.contains("utm_campaign=first"));

        // A session 10 minutes old still counts the broadcast, taking the count to 2.
        sessionStartedMinutesAgo(10);
        referrerBroadcast("utm_source=ads&utm_campaign=second");
        assertEquals(2, Prefs.getLong(COUNT, 0));

        // At 16 minutes the count stays at 2, so the counting window ends between 10 and 16
        // minutes.
        sessionStartedMinutesAgo(16);
        referrerBroadcast("utm_source=ads&utm_campaign=late");
        assertEquals(2, Prefs.getLong(COUNT, 0));
        // only the guard receiver, with its hour's window, reports it
        assertNotNull(server.await("/alex/event", "utm_campaign=late", WAIT));
        // The short 300 ms wait checks that no event 101 carries the late referrer as its value.
        assertNull(server.await("/alex/event", "\"event\":101,\"value\":\"utm_source=ads&utm_campaign=late", 300));
    }

    @Test
    public void trackerSavesTheApiReferrerOnceAndReportsADifferentOne() throws Exception {
        // The test writes the referrer details it expects the tracker to read: the referrer,
        // click_ts 100 and install_begin_ts 200.
        write("install_referrer.properties", "referrer=utm_source=store\nclick_ts=100\n"
                + "install_begin_ts=200\n");
        // granted at install where the Play Store defines it; Robolectric grants nothing itself
        shadowOf(app).grantPermissions(
                "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE");
        InstallReferrerTracker.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store", Prefs.getInstallInfo().referrer);
        // The first tracked referrer is reported with a same_nw marker, and click_ts=100 appears
        // as click_ts_l 100.
        String body = server.await("/alex/event", "same_nw", WAIT);
        assertNotNull(body);
        assertTrue(body.contains("\"click_ts_l\":100"));

        // A second run returns a different referrer. The saved one stays utm_source=store, and a
        // diff_rf event carries the stored value.
        write("install_referrer.properties", "referrer=utm_source=other\n");
        InstallReferrerTracker.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store", Prefs.getInstallInfo().referrer);
        assertNotNull(server.await("/alex/event", "diff_rf&utm_source=store", WAIT));
    }

    @Test
    public void activationByReferrerReachesTheListener() throws Exception {
        final List<Boolean> results = new ArrayList<>();
        ActivateReceiver.setListener(new ActivateListener() {
            @Override
            public void onActivateSuccess(boolean fromReferrer) {
                results.add(fromReferrer);
            }
        });
        // The source string "referrer" is expected to reach the listener as fromReferrer true.
        ActivateReceiver.sendSuccess(app, "referrer");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertNotNull(server.await("/alex/event", "reg_success", WAIT));
    }
}
