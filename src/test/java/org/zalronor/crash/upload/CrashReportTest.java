/*
 * Crash capture and upload are tested under Robolectric, against a local CrashServer that stores
 * received bodies under the cache dir. setUp writes hera.prop so that uploads go to that server. A
 * crash is raised on the main looper and handed to the default uncaught exception handler, which
 * is expected to start HeraCrashUploadActivity with an UploadBean extra. The tests then drive the
 * upload dialog, the silent upload service, native crash entry and record cancelling. They also
 * run a retry in which reports kept after a failed upload, plus native dumps, go out on the next
 * successful uploadPending. State is shared on disk under files/hera, in the records, pending and
 * native directories.
 */
package org.zalronor.crash.upload;

import static org.galvalor.stark.core.StarkTestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.sylatec.library.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.zalronor.crash.ndk.HeraCrashNDK;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import server.CrashServer;
import unnamed.CrashReporter;
import unnamed.CrashUtils;

/**
 * Crash reports from the app's start (LibraryApplication installs the handler), against the
 * loopback stand-in of the upload server that hera.prop in the files dir points at.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * The timeout in milliseconds for server.await to see the expected uploads.
     */
    private static final long WAIT = 10000;

    private Application app;
    private CrashServer server;
    private File stored;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The server writes each received upload as a file here, and await(count, WAIT) returns
        // those files.
        stored = new File(app.getCacheDir(), "uploads");
        server = new CrashServer(stored);
        // The root URL is written as the host; the bean's uploadUrl is then expected to be
        // server.url("/").
        pointAt(server.url(""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pointAt(String host) throws IOException {
        try (FileOutputStream out = new FileOutputStream(app.getFileStreamPath("hera.prop"))) {
            // The file is overwritten on each call, so a later pointAt sends the uploads that
            // follow to another server; the retry test uses this to switch from a stopped server
            // to the live one.
            out.write(("hera_host=" + host + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Throws on the main thread; the exception that reaches the looper goes to the default
     * handler, as the runtime hands it on. Returns the activity start it makes.
     */
    private Intent crashOnMainThread(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException(message);
            }
        });
        try {
            // Idling runs the posted task, and its exception comes out of idle(). It is caught
            // here so it can be passed to the default handler.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        // This consumes the activity start the handler made, so a second crash in the same test
        // gets its own start.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mainThreadCrashIsRecordedAndOfferedForUpload() throws IOException {
        Intent started = crashOnMainThread("boom on main");
        assertEquals(HeraCrashUploadActivity.class.getName(), started.getComponent().getClassName());
        UploadBean bean = (UploadBean) started.getSerializableExtra("upload_bean");
        assertEquals("Game Center", bean.label);
        // The upload URL in the bean is taken from hera.prop, which setUp pointed at this server.
        assertEquals(server.url("/"), bean.uploadUrl);
        assertEquals(CrashUtils.CrashType.NORMAL, CrashUtils.typeOf(bean));
        String log = new String(bean.record.load(app, false).data, StandardCharsets.UTF_8);
        assertTrue(log, log.contains("boom on main"));
    }

    @Test
    public void uploadSendsTheReportAndShowsItDone() throws Exception {
        Intent started = crashOnMainThread("boom to upload");
        HeraCrashUploadActivity activity = Robolectric.buildActivity(HeraCrashUploadActivity.class,
                started).setup().get();
        AlertDialog prompt = (AlertDialog) ((CrashDialogFragment) activity.getFragmentManager()
                .findFragmentByTag("uploadDialog_1")).getDialog();
        // The positive button starts the upload. Its result arrives asynchronously, so the test
        // polls until the result dialog's fragment is added.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("uploadDialog_3") != null);
        CrashDialogFragment result = (CrashDialogFragment) activity.getFragmentManager().findFragmentByTag("uploadDialog_3");
        TextView message = result.getDialog().findViewById(android.R.id.message);
        // The result text is cr_upload_ok formatted with the label, which shows the upload
        // succeeded.
        assertEquals(app.getString(R.string.cr_upload_ok, "Game Center"), message.getText().toString());
        File[] uploads = server.await(1, WAIT);
        assertEquals(1, uploads.length);
        assertTrue(text(uploads[0]).contains("boom to upload"));
    }

    @Test
    public void detailsShowTheLabel() {
        HeraCrashDetailsActivity details = Robolectric.buildActivity(HeraCrashDetailsActivity.class,
                new Intent(app, HeraCrashDetailsActivity.class).putExtra("label", "Game Center"))
                .setup().get();
        assertEquals("Crash reports of Game Center",
                ((TextView) details.findViewById(R.id.cr_text_view_title)).getText().toString());
        // The content view is only expected to be non-empty; its text is not checked.
        assertTrue(((TextView) details.findViewById(R.id.cr_text_view_content)).length() > 0);
    }

    @Test
    public void secondSilentUploadWithinTheHourIsTooOften() throws Exception {
        Intent intent = new Intent(app, HeraCrashService.class)
                .putExtra("upload_bean", CrashReporter.uploadBean(app, CrashUtils.CrashType.SILENT));
        HeraCrashService service = Robolectric.buildService(HeraCrashService.class, intent).create().get();
        // each call as the first of its upload process: only the hour holds the second back
        Field uploading = HeraCrashService.class.getDeclaredField("uploading");
        uploading.setAccessible(true);
        uploading.set(null, false);
        // onHandleIntent is called directly, so each upload finishes before the next line runs.
        service.onHandleIntent(intent);
        uploading.set(null, false);
        service.onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Each call sends one check broadcast. The first passes with reason "network", and the
        // second fails with "too often".
        assertEquals(2, sent.size());
        assertEquals("org.zalronor.crashguard.check", sent.get(0).getAction());
        assertTrue(sent.get(0).getBooleanExtra("result", false));
        assertEquals("network", sent.get(0).getStringExtra("reason"));
        assertFalse(sent.get(1).getBooleanExtra("result", true));
        assertEquals("too often", sent.get(1).getStringExtra("reason"));
    }

    @Test
    public void nativeCrashIsReportedForSilentUpload() throws IOException {
        File dump = new File(app.getCacheDir(), "native.dmp");
        // A one-byte dump file is enough for the crash path to pick up and then delete.
        Files.write(dump.toPath(), new byte[]{1});
        HeraCrashNDK.onNativeCrash("#00 pc 00001234 libgame.so", dump.getPath());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeraCrashService.class.getName(), started.getComponent().getClassName());
        UploadBean bean = (UploadBean) started.getSerializableExtra("upload_bean");
        assertEquals(CrashUtils.CrashType.NATIVE, CrashUtils.typeOf(bean));
        String log = new String(bean.record.load(app, false).data, StandardCharsets.UTF_8);
        assertTrue(log, log.contains("#00 pc 00001234 libgame.so"));
        // The dump file is removed after the native crash is handled.
        assertFalse(dump.exists());
    }

    @Test
    public void cancelDeletesTheRecord() throws Exception {
        UploadBean bean = (UploadBean) crashOnMainThread("boom to cancel").getSerializableExtra("upload_bean");
        File records = new File(app.getFilesDir(), "hera/records");
        // The crash left exactly one record file under files/hera/records.
        assertEquals(1, records.list().length);
        CrashDialogFragment.exitAfterUpload(app, bean.record);
        // Deletion happens asynchronously, so the test polls until the records directory is empty.
        idleUntil(() -> records.list().length == 0);
    }

    @Test
    public void failedUploadIsKeptAndSentWithNativeDumpsNextTime() throws Exception {
        CrashServer down = new CrashServer(new File(app.getCacheDir(), "down"));
        // A server that is stopped at once gives a URL where uploads fail.
        down.stop();
        pointAt(down.url(""));
        CrashReporter.report(new IllegalStateException("kept for later"));
        UploadBean bean = (UploadBean) shadowOf(app).getNextStartedService().getSerializableExtra("upload_bean");
        // The upload fails, so the report is kept under files/hera/pending in a file whose name
        // starts with Ext_.
        assertFalse(new CrashUploader(app, bean).uploadPending());
        File pending = new File(app.getFilesDir(), "hera/pending");
        assertTrue(pending.list()[0].startsWith("Ext_"));
        File dump = new File(app.getFilesDir(), "hera/native/1.dmp");
        Files.write(dump.toPath(), "native backtrace".getBytes(StandardCharsets.UTF_8));
        // The server is still down, so the pending report and the native dump both fail again, and
        // the dump is kept.
        assertFalse(new CrashUploader(app, CrashReporter.uploadBean(app, CrashUtils.CrashType.SILENT))
                .uploadPending());
        assertTrue("a native dump whose upload failed stays", dump.exists());

        pointAt(server.url(""));
        assertTrue(new CrashUploader(app, CrashReporter.uploadBean(app, CrashUtils.CrashType.SILENT))
                .uploadPending());
        // The kept report and the native dump arrive as two separate uploads.
        File[] uploads = server.await(2, WAIT);
        assertEquals(2, uploads.length);
        String all = text(uploads[0]) + text(uploads[1]);
        assertTrue(all, all.contains("kept for later") && all.contains("native backtrace"));
        assertEquals(0, pending.list().length);
        // After a successful send, both the pending and native directories are emptied.
        assertEquals(0, new File(app.getFilesDir(), "hera/native").list().length);
    }
}
