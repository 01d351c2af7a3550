/*
 * Drives the download library end to end under Robolectric: each test enqueues files through
 * ApolloDownloader against a loopback HttpServer, hands DownloadService the service starts
 * Robolectric recorded, then polls the rows, a RecordingListener's events, the BaseDownloader log
 * and posted notifications until they show the expected outcome. serve answers HEAD with the size
 * and GET with the body in paced 16 KiB pieces, honouring Range unless rangeIgnored is set, and
 * two more contexts give a one-time 503 and a 404. setUp clears both managers' singletons so no
 * test reuses an earlier one's, and waitUntil keeps the main looper running while it polls.
 */
package com.syrenor.downloadlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.welmero.ext.download.ApolloDownloader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The download library through ApolloDownloader, its only caller, against files served on
 * loopback. The download service is started the way Robolectric records it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadLibraryTest {
    /**
     * Upper bound for every waitUntil; the slowest transfer, large.dat at 128 pieces with 50 ms
     * pauses, takes about 6.4 s.
     */
    private static final long TIMEOUT_MS = 30000;

    /**
     * Sizes differ, so the size-seeded Random gives each body different bytes, and the same bytes
     * on every run: 204800 bytes is 13 pieces of 16384, 100 ms apart.
     */
    private final byte[] small1 = randomBytes(200 * 1024);
    private final byte[] small2 = randomBytes(150 * 1024);
    /**
     * Large and paced so it is still running when the tests that cancel, pause or query it act.
     */
    private final byte[] large = randomBytes(2 * 1024 * 1024);
    /**
     * Set by serve when a write to the client fails, which is how the tests see that a cancelled
     * transfer really closed its connection.
     */
    private final AtomicBoolean clientClosed = new AtomicBoolean();
    /**
     * Counts requests to /busy.dat of any method; only the first gets the 503.
     */
    private final AtomicInteger busyReplies = new AtomicInteger();
    /**
     * When true, serve drops the Range header and answers every GET with a full 200 body.
     */
    private final AtomicBoolean rangeIgnored = new AtomicBoolean();

    private HttpServer server;
    private ExecutorService serverThreads;
    private String baseUrl;
    private Application app;
    private ApolloDownloader downloader;
    /**
     * Kept across runStartedService calls so one test's later starts reach the service already
     * created.
     */
    private ServiceController<DownloadService> service;
    /**
     * Filled by RecordingListener as strings such as "completed 3" or "failed 4 404"; the tests
     * poll it with contains.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton fields means the next getInstance call cannot hand back a manager
        // bound to an earlier test's application.
        resetStatic(DownloadManager.class, "instance");
        resetStatic(DownloadManager2.class, "instance");
        app = RuntimeEnvironment.getApplication();

        // Port 0 lets the system pick a free port, read back into baseUrl below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serverThreads = Executors.newCachedThreadPool();
        server.setExecutor(serverThreads);
        server.createContext("/small1.dat", exchange -> serve(exchange, small1, 100));
        server.createContext("/small2.dat", exchange -> serve(exchange, small2, 100));
        server.createContext("/large.dat", exchange -> serve(exchange, large, 50));
        // The first request gets 503 with Retry-After 2 and no body; later ones get small2
        // unpaced, so the retry completes quickly.
        server.createContext("/busy.dat", exchange -> {
            if (busyReplies.getAndIncrement() == 0) {
                exchange.getResponseHeaders().set("Retry-After", "2");
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            } else {
                serve(exchange, small2, 0);
            }
        });
        // Always 404 with no body; the library reports that code as the failure status.
        server.createContext("/missing.dat", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        // setAccessible lets the test build a downloader whatever the constructor's visibility.
        Constructor<ApolloDownloader> constructor = ApolloDownloader.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        downloader = constructor.newInstance();
        // Registered on the instance just created after the reset, so only this test's downloads
        // are recorded.
        DownloadManager2.getInstance(app).addListener(new RecordingListener());
    }

    @After
    public void tearDown() {
        // Stops at once; shutdownNow then interrupts handlers still sleeping between pieces.
        server.stop(0);
        serverThreads.shutdownNow();
    }

    @Test
    public void twoDownloadsLandCompleteWithProgressAndCompletionReported() throws Exception {
        long first = downloader.enqueue(app, baseUrl + "/small1.dat", "one.dat", "first", "application/octet-stream", true, true);
        long second = downloader.enqueue(app, baseUrl + "/small2.dat", "two.dat", "second", "application/octet-stream", true, true);
        // Nothing runs before the recorded service start is delivered, so the first row is still
        // pending here.
        assertEquals(android.app.DownloadManager.STATUS_PENDING, downloader.queryDownloadStatus(app, first));
        runStartedService();

        // 8 is android.app.DownloadManager.STATUS_SUCCESSFUL for both rows.
        waitUntil(() -> downloader.queryDownloadStatus(app, first) == 8 && downloader.queryDownloadStatus(app, second) == 8);
        // Both downloads land under the app's external files dir "neptune" with the names passed
        // to enqueue.
        File dir = app.getExternalFilesDir("neptune");
        assertEquals(new File(dir, "one.dat"), downloader.queryDownloadLocalFile(app, first));
        assertArrayEquals(small1, Files.readAllBytes(new File(dir, "one.dat").toPath()));
        assertArrayEquals(small2, Files.readAllBytes(new File(dir, "two.dat").toPath()));

        waitUntil(() -> events.contains("completed " + first) && events.contains("completed " + second));
        assertTrue(events.contains("created " + first));
        assertTrue(events.contains("started " + first));
        assertTrue(events.contains("progress " + first));
        assertTrue(events.contains("progress " + second));
        // ApolloDownloader forwards the same events to BaseDownloader's notifications.
        assertTrue(logged("success " + first + " " + new File(dir, "one.dat").getAbsolutePath()));
        // logged matches whole words, so "progress 5" cannot match a log for download 51.
        assertTrue(logged("progress " + second));

        // visibility 1: a completion notification for each download
        waitUntil(() -> completionText(first) != null && completionText(second) != null);
        // Only the first text is checked; the wait above already proved both notifications carry
        // text.
        assertEquals("Download complete", completionText(first));
    }

    @Test
    public void missingUrlEndsFailedWithItsStatus() throws Exception {
        // Uses the enqueue overload without a MIME type.
        long id = downloader.enqueue(app, baseUrl + "/missing.dat", "missing.dat", "missing", true, true);
        runStartedService();

        waitUntil(() -> events.contains("failed " + id + " 404"));
        assertTrue(logged("failed " + id + " 404"));
        // Reads the row straight from the manager, not through ApolloDownloader, to check the
        // stored status column.
        Cursor cursor = DownloadManager2.getInstance(app).query(new DownloadManager2.Query().setFilterById(id));
        assertTrue(cursor.moveToFirst());
        assertEquals(android.app.DownloadManager.STATUS_FAILED, cursor.getInt(cursor.getColumnIndex("status")));
        cursor.close();
        waitUntil(() -> "Download unsuccessful".equals(completionText(id)));
    }

    @Test
    public void removingARunningDownloadStopsItAndDeletesItsPartialFile() throws Exception {
        // large.dat is paced so the download is still mid-transfer when it is cancelled.
        long id = downloader.enqueue(app, baseUrl + "/large.dat", "large.dat", "large", true, true);
        runStartedService();
        File file = new File(app.getExternalFilesDir("neptune"), "large.dat");

        waitUntil(() -> events.contains("progress " + id));
        assertTrue(downloader.isDownloading(app, id));
        assertTrue(file.exists());

        downloader.cancel(app, id);
        // The row goes at once while the transfer thread stops later, which the next wait covers.
        assertFalse("a removed row leaves the query at once", downloader.isDownloading(app, id));
        // All three must hold: the server saw the socket close, the partial file is deleted, and
        // TaskQueue no longer holds the id.
        waitUntil(() -> clientClosed.get() && !file.exists() && !TaskQueue.getInstance().hasTask(id));
        assertEquals(0, rowCount(id));
    }

    @Test
    public void queryShowsEachRowsStatus() throws Exception {
        long done = downloader.enqueue(app, baseUrl + "/small2.dat", "done.dat", "done", true, true);
        long failed = downloader.enqueue(app, baseUrl + "/missing.dat", "failed.dat", "failed", true, true);
        long running = downloader.enqueue(app, baseUrl + "/large.dat", "running.dat", "running", true, true);
        runStartedService();

        // large.dat needs about 6.4 s, so once the other two finish it is still running.
        waitUntil(() -> events.contains("completed " + done) && events.contains("failed " + failed + " 404")
                && events.contains("progress " + running));
        Cursor cursor = DownloadManager2.getInstance(app).query(new DownloadManager2.Query().setFilterById(done, failed, running));
        assertEquals(3, cursor.getCount());
        int[] statuses = new int[3];
        for (int i = 0; cursor.moveToNext(); i++) {
            // Rows are expected in the order the ids were enqueued.
            assertEquals(new long[]{done, failed, running}[i], cursor.getLong(cursor.getColumnIndex("_id")));
            statuses[i] = cursor.getInt(cursor.getColumnIndex("status"));
        }
        cursor.close();
        // STATUS_SUCCESSFUL, STATUS_FAILED and STATUS_RUNNING of android.app.DownloadManager.
        assertArrayEquals(new int[]{8, 16, 2}, statuses);
        // Stops the running transfer so it does not outlive the test and its server.
        downloader.cancel(app, running);
        waitUntil(() -> clientClosed.get() && !TaskQueue.getInstance().hasTask(running));
    }

    @Test
    public void busyServerIsRetriedAfterItsRetryAfterSeconds() throws Exception {
        long before = System.currentTimeMillis();
        long id = downloader.enqueue(app, baseUrl + "/busy.dat", "busy.dat", "busy", true, true);
        runStartedService();

        // 194 is the status the listener's waiting call carries after the 503.
        waitUntil(() -> events.contains("waiting " + id + " 194"));
        assertEquals(android.app.DownloadManager.STATUS_PAUSED, downloader.queryDownloadStatus(app, id));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitUntil(() -> alarms.peekNextScheduledAlarm() != null);
        long retryAt = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // Example: with the 503 at before + 100 ms the alarm sits near before + 2100, inside both
        // bounds.
        assertTrue("retry 2 s after the 503", retryAt >= before + 2000 && retryAt <= System.currentTimeMillis() + 2000);

        // Sleeps 100 ms past the trigger time so the retry is due when the alarm fires by hand.
        Thread.sleep(Math.max(0, retryAt - System.currentTimeMillis()) + 100);
        // ShadowAlarmManager never fires alarms itself, so the test sends the alarm's
        // PendingIntent.
        alarms.getNextScheduledAlarm().operation.send();
        // Delivers the broadcast on the main looper; what it starts is recorded and run by the
        // next line.
        ShadowLooper.idleMainLooper();
        runStartedService();
        waitUntil(() -> events.contains("completed " + id));
        assertArrayEquals(small2, Files.readAllBytes(new File(app.getExternalFilesDir("neptune"), "busy.dat").toPath()));
    }

    @Test
    public void swipedCompletionIsNotPostedAgain() throws Exception {
        long first = downloader.enqueue(app, baseUrl + "/small2.dat", "swiped.dat", "swiped", true, true);
        runStartedService();
        waitUntil(() -> completionText(first) != null);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Taken before cancel removes it, since its deleteIntent is sent below; the notification
        // id is the download id cast to int.
        Notification completion = shadowOf(manager).getNotification((int) first);
        manager.cancel((int) first);
        // cancel does not send the deleteIntent, so the test sends it by hand as a swipe would.
        completion.deleteIntent.send();
        // The row's visibility column turning 0 shows the swipe was recorded.
        waitUntil(() -> visibility(first) == 0);
        // a pass that read the row before the hide may have posted it once more
        manager.cancel((int) first);
        // later passes, here those of a second download, leave it away
        long second = downloader.enqueue(app, baseUrl + "/small1.dat", "later.dat", "later", true, true);
        runStartedService();
        // Once the second download's completion is posted, later passes have run over the first
        // row too.
        waitUntil(() -> completionText(second) != null);
        assertEquals(null, shadowOf(manager).getNotification((int) first));
    }

    @Test
    public void resumeFromAServerIgnoringTheRangeFailsRatherThanCompleteAWrongFile() throws Exception {
        // Every GET now gets the whole body with 200, so a resumed transfer would start again from
        // byte 0.
        rangeIgnored.set(true);
        long id = downloader.enqueue(app, baseUrl + "/large.dat", "large.dat", "large", true, true);
        runStartedService();
        waitUntil(() -> events.contains("progress " + id));
        // Control 1 pauses the row while the transfer is under way.
        update(id, 1, null);
        waitUntil(() -> events.contains("paused " + id));
        // Resuming sends a Range request, which this server ignores.
        update(id, 0, 190);
        // Waits for either end so the assertion below, not a timeout, reports which one happened;
        // 489 is the failure status this path reports.
        waitUntil(() -> events.contains("completed " + id) || events.contains("failed " + id + " 489"));
        assertFalse("no file of wrong bytes is completed", events.contains("completed " + id));
    }

    /** Pauses (control 1) or resumes (control 0, status 190) a download through its row. */
    private void update(long id, int control, Integer status) {
        // status is added only when given, so a pause leaves the row's status as the library set
        // it.
        ContentValues values = new ContentValues();
        values.put("control", control);
        if (status != null) {
            values.put("status", status);
        }
        // The update goes to the single row's URI, so no selection is needed.
        app.getContentResolver().update(ContentUris.withAppendedId(DownloadContract.Downloads.getContentUri(app), id),
                values, null, null);
    }

    /** Creates the service once, then gives it every start the app asked for. */
    private void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Each test enqueues first, so no recorded start means the library never asked for its
        // service.
        assertNotNull("the download service was not started", intent);
        while (intent != null) {
            if (service == null) {
                // Built only once per test, with the first start intent; later starts are commands
                // to the same instance.
                service = Robolectric.buildService(DownloadService.class, intent).create();
            }
            // flags 0 and startId 1 for each delivery.
            service.withIntent(intent).startCommand(0, 1);
            // Drains the recorded starts, including any the service asked for itself while
            // handling one.
            intent = shadowOf(app).getNextStartedService();
        }
    }

    /**
     * Polls every 20 ms until the condition holds, failing with the recorded events after
     * TIMEOUT_MS.
     */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // The main looper's clock (SystemClock) moves on with the real one.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // Checked after idling, so work posted to the main thread has run before the condition
            // is read.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; events " + events);
            }
            Thread.sleep(20);
        }
    }

    private int rowCount(long id) {
        // Queries the table by id rather than the row URI, so a deleted row gives a count of 0
        // instead of an error.
        Cursor cursor = app.getContentResolver().query(DownloadContract.Downloads.getContentUri(app), null,
                "_id = ?", new String[]{String.valueOf(id)}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private int visibility(long id) {
        Cursor cursor = app.getContentResolver().query(ContentUris.withAppendedId(DownloadContract.Downloads.getContentUri(app), id),
                new String[]{"visibility"}, null, null, null);
        // Assumes the row exists; the swipe test calls this only for a download that completed.
        cursor.moveToFirst();
        int visibility = cursor.getInt(0);
        cursor.close();
        return visibility;
    }

    /**
     * Returns the posted notification's text for this id, or null when none is posted or its text
     * is missing or empty.
     */
    private String completionText(long id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification((int) id);
        // A notification posted without text, or only with an empty one, counts as no completion
        // yet.
        if (notification == null || notification.extras.getCharSequence(Notification.EXTRA_TEXT) == null) {
            return null;
        }
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        return text.isEmpty() ? null : text;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseDownloader")) {
            // Matches the message exactly or followed by a space, so "failed 5 404" matches
            // "failed 5 404 …" but not "failed 5 4040".
            if (item.msg.startsWith(message + " ") || item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * HEAD gives the size and range support; GET sends the body (from the Range start, as 206) in
     * 16 KiB pieces, pausing between them.
     */
    private void serve(HttpExchange exchange, byte[] body, long pauseMs) throws IOException {
        // Both HEAD and GET advertise byte ranges, even while rangeIgnored makes GET answer 200
        // with everything.
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            // -1 tells HttpServer there is no body, so the Content-Length set by hand carries the
            // size.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        int start = 0;
        String range = rangeIgnored.get() ? null : exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            // Takes the number between "bytes=" and the dash: "bytes=16384-" gives start 16384.
            start = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
            // For large.dat from 16384 this sends "bytes 16384-2097151/2097152" and a length of
            // 2080768.
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
            exchange.sendResponseHeaders(206, body.length - start);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            // The last piece is shorter: 153600 bytes of small2 give nine full pieces and one of
            // 6144.
            for (int offset = start; offset < body.length; offset += 16384) {
                out.write(body, offset, Math.min(16384, body.length - offset));
                out.flush();
                // A pause of 0 sends the pieces back to back.
                Thread.sleep(pauseMs);
            }
        } catch (IOException e) {
            // A write fails when the downloader closed the connection, which the cancel tests wait
            // on.
            clientClosed.set(true);
        } catch (InterruptedException e) {
            // Reached when tearDown's shutdownNow interrupts the pause; the flag is restored so
            // the thread can end.
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes each body the same on every run.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Writes null into a static field; a non-static field would make set throw.
        field.set(null, null);
    }

    /** Records the listener calls of DownloadManager2 as "event id [reason]". */
    private class RecordingListener implements DownloadEventListener {
        @Override
        public void onProgress(DownloadInfo info) {
            events.add("progress " + info.downloadId);
        }

        @Override
        public void onCompleted(DownloadInfo info) {
            events.add("completed " + info.downloadId);
        }

        @Override
        public void onPaused(DownloadInfo info) {
            events.add("paused " + info.downloadId);
        }

        @Override
        public void onPending(DownloadInfo info) {
            events.add("pending " + info.downloadId);
        }

        @Override
        public void onFailed(DownloadInfo info) {
            // info.status gives the reason, as "failed 4 404" for the missing URL.
            events.add("failed " + info.downloadId + " " + info.status);
        }

        @Override
        public void onWaiting(DownloadInfo info) {
            // The waiting status is appended so the busy test can wait on its particular value.
            events.add("waiting " + info.downloadId + " " + info.status);
        }

        @Override
        public void onCreated(long id) {
            events.add("created " + id);
        }

        @Override
        public void onStarted(long id) {
            events.add("started " + id);
        }

        @Override
        public void onCancelled(long id) {
            events.add("cancelled " + id);
        }
    }
}
