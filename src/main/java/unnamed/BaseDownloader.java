/*
 * Abstract download contract: subclasses queue, cancel and query downloads by the long id that
 * enqueue returns, and map their own states onto the values the statusX methods give. The notify
 * hooks only write a log line under one tag, so a subclass calls them as a download moves through
 * create, start, progress, pause, wait, success or failure. Downloaded files go to the folder
 * getNeptuneDownloadDir returns.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * A downloader: queues files, reports their state with DownloadManager's status values, and
 * announces each step of a download through the notify methods.
 */
public abstract class BaseDownloader {
    private static final String TAG = "BaseDownloader";

    /**
     * The two enqueue forms differ only in the MIME type; each returns the id later passed to
     * cancel, the query methods and the notify hooks.
     */
    public abstract long enqueue(Context context, String url, String filename, String description,
                                 String mime, boolean showNotification, boolean isIgnoreWifiOnly);

    public abstract long enqueue(Context context, String url, String filename, String description,
                                 boolean showNotification, boolean isIgnoreWifiOnly);

    public abstract void cancel(Context context, long downloadId);

    public abstract int statusFailed();

    public abstract int statusFinish();

    public abstract int statusPause();

    public abstract int statusStart();

    protected abstract boolean isDownloaded(Context context, long downloadId);

    public abstract boolean isDownloading(int status);

    public abstract boolean isDownloading(Context context, long downloadId);

    public abstract File queryDownloadLocalFile(Context context, long downloadId);

    public abstract int queryDownloadStatus(Context context, long downloadId);

    protected void notifyProgressChanged(long downloadId, long currentBytes, long totalBytes) {
        Log.i(TAG, "progress " + downloadId + " " + currentBytes + "/" + totalBytes);
    }

    protected void notifyDownloadSuccess(long downloadId, String path) {
        Log.i(TAG, "success " + downloadId + " " + path);
    }

    protected void notifyDownloadPaused(long downloadId) {
        Log.i(TAG, "paused " + downloadId);
    }

    protected void notifyDownloadFailed(long downloadId, int reason) {
        Log.i(TAG, "failed " + downloadId + " " + reason);
    }

    protected void notifyDownloadOnWait(long downloadId, int reason) {
        Log.i(TAG, "waiting " + downloadId + " " + reason);
    }

    protected void notifyDownloadCreate(long downloadId) {
        Log.i(TAG, "created " + downloadId);
    }

    protected void notifyDownloadStart(long downloadId) {
        Log.i(TAG, "started " + downloadId);
    }

    /**
     * The folder the downloader's files go to, created when missing.
     */
    protected File getNeptuneDownloadDir(Context context) {
        // getExternalFilesDir gives null when shared storage is not available, so the internal
        // files dir is used then.
        File dir = context.getExternalFilesDir("neptune");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "neptune");
        }
        // The result of mkdirs is not checked; it is also false when the folder already exists.
        dir.mkdirs();
        return dir;
    }
}
