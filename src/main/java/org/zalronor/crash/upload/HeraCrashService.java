/*
 * IntentService that uploads the crash reports for the UploadBean passed as "upload_bean". It
 * broadcasts the outcome on "org.zalronor.crashguard.check" with "result", "reason" and "process"
 * extras. When the bean has no CrashRecord, the upload is rate-limited: it is refused if one
 * already ran in this process or if the last one, saved under "l_u_t", is less than an hour old.
 * Destroying the service kills its process.
 */
package org.zalronor.crash.upload;

import android.app.IntentService;
import android.content.Intent;
import android.os.Process;

import unnamed.UploadPrefs;

public class HeraCrashService extends IntentService {
    /**
     * Set on the first upload and never cleared in this class, so it lasts until onDestroy kills
     * the process.
     */
    private static boolean uploading = false;

    public HeraCrashService() {
        super("hera.uploadService");
    }

    private HeraCrashService(String name) {
        super(name);
    }

    private void sendResult(boolean result, String reason) {
        sendResultWithProcess(result, reason, null);
    }

    private void sendResultWithProcess(boolean result, String reason, String process) {
        Intent intent = new Intent("org.zalronor.crashguard.check");
        intent.putExtra("result", result);
        intent.putExtra("reason", reason);
        intent.putExtra("process", process);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // IntentService stops itself once its queue is empty, so the process ends after the work
        // is done.
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            UploadBean bean = (UploadBean) intent.getSerializableExtra("upload_bean");
            if (bean == null) {
                sendResult(false, "no bean");
                return;
            }
            long now = System.currentTimeMillis();
            if (bean.record == null) {
                if (uploading) {
                    sendResult(false, "too often");
                    return;
                } else if (now - UploadPrefs.getLong(this, "l_u_t", 0L) < 3600000L) {
                    sendResultWithProcess(false, "too often", intent.getStringExtra("process"));
                    return;
                }
            }
            uploading = true;
            // The time is saved before the upload, so a failed attempt still starts the one-hour
            // wait.
            UploadPrefs.putLong(this, "l_u_t", now);
            // The reason is "network" whether the upload succeeds or fails.
            sendResult(new CrashUploader(getApplicationContext(), bean).uploadPending(), "network");
            return;
        }
        sendResult(false, "null intent");
    }
}
