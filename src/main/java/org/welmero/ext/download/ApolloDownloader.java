/*
 * BaseDownloader implementation that runs downloads through the DownloadManager2 singleton.
 * Construction registers one event listener that relays the library's progress, completion, pause,
 * failure, wait, creation and start events to BaseDownloader's notify methods. The enqueue, cancel
 * and query methods each fetch the singleton by context. The query methods read the status and
 * local URI columns of a Cursor filtered to one download id, using DownloadManager's column names
 * and status numbers.
 */
package org.welmero.ext.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.syrenor.downloadlibrary.DownloadEventListener;
import com.syrenor.downloadlibrary.DownloadInfo;
import com.syrenor.downloadlibrary.DownloadManager2;

import java.io.File;

import unnamed.AppEnv;
import unnamed.BaseDownloader;

/**
 * Downloader backed by DownloadManager2. The status codes it reports follow DownloadManager: 2 running, 4 paused,
 * 8 successful, 16 failed.
 */
@Keep
public class ApolloDownloader extends BaseDownloader {
    private static final boolean DEBUG = false;
    private static final String TAG = "DefaultDownloader";

    /**
     * Guards initListener so the listener is added to DownloadManager2 at most once per instance.
     */
    private boolean mIsListenerAdded = false;

    /**
     * Instance field initializers run before this body, so mDownloadListener is already set when
     * initListener registers it.
     */
    private ApolloDownloader() {
        synchronized (ApolloDownloader.class) {
            Context context = AppEnv.getContext();
            initListener(context);
        }
    }

    private void initListener(Context context) {
        synchronized (this) {
            if (!mIsListenerAdded) {
                mIsListenerAdded = true;
                DownloadManager2 downloadManager = DownloadManager2.getInstance(context);
                downloadManager.addListener(mDownloadListener);
            }
        }
    }

    /**
     * Forwards library callbacks to BaseDownloader notifications. onPending and onCancelled are
     * ignored.
     */
    private DownloadEventListener mDownloadListener = new DownloadEventListener() {
        // Progress, completion and failure pass the id narrowed to int, while pause, wait, create
        // and start pass it as long.
        @Override
        public void onProgress(DownloadInfo info) {

            // A null info is dropped rather than reported; onFailed and onWaiting do the same.
            if (info != null) {
                notifyProgressChanged((int) info.downloadId, info.currentBytes, info.totalBytes);
            }
        }


        @Override
        public void onCompleted(DownloadInfo info) {
            notifyDownloadSuccess((int) info.downloadId, info.filePath);
        }

        @Override
        public void onPaused(DownloadInfo info) {
            notifyDownloadPaused(info.downloadId);
        }

        @Override
        public void onPending(DownloadInfo info) {
        }

        @Override
        public void onFailed(DownloadInfo info) {

            if (info != null) {
                notifyDownloadFailed((int) info.downloadId, info.status);
            }
        }

        @Override
        public void onWaiting(DownloadInfo info) {
            if (info != null) {
                notifyDownloadOnWait(info.downloadId, info.status);
            }
        }

        @Override
        public void onCreated(long id) {
            notifyDownloadCreate(id);
        }

        @Override
        public void onStarted(long id) {
            notifyDownloadStart(id);
        }

        @Override
        public void onCancelled(long id) {
        }
    };

    /**
     * Builds a request that disallows roaming and targets filename inside getNeptuneDownloadDir.
     * showNotification and isIgnoreWifiOnly each pick one of two fixed values, for notification
     * visibility and for allowed network types. Returns the id assigned by
     * DownloadManager2.enqueue.
     */
    @Override
    public long enqueue(Context context, String url, String filename, String description,
                        String mime, boolean showNotification,
                        boolean isIgnoreWifiOnly) {
        DownloadManager2 downloadManager = DownloadManager2.getInstance(context);
        Uri uri = Uri.parse(url);

        DownloadManager2.Request request =
                new DownloadManager2.Request(uri);
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(
                showNotification ? 1
                        : 2);
        request.setAllowedNetworkTypes(
                isIgnoreWifiOnly ? -1
                        : 2);
        request.setDescription(description);
        request.setMimeType(mime);

        // A file already at the target path is deleted first, so the new download is written to a
        // free destination.
        final File file = new File(getNeptuneDownloadDir(context), filename);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        request.setDestination(getNeptuneDownloadDir(context), filename);

        return downloadManager.enqueue(request);
    }

    @Override
    public long enqueue(Context context, String url, String filename, String description,
                        boolean showNotification, boolean isIgnoreWifiOnly) {
        // Fixes the MIME type to the Android package archive type, so this overload is meant for
        // APK downloads.
        return enqueue(context, url, filename, description, "application/vnd.android.package-archive",
                showNotification, isIgnoreWifiOnly);
    }

    @Override
    public void cancel(Context context, long downloadId) {
        DownloadManager2 downloadManager = DownloadManager2.getInstance(context);
        // remove takes an array of ids, so the single id is wrapped in a one-element array.
        downloadManager.remove(new long[]{downloadId});
    }

    /**
     * Of these four values, 2 and 4 count as active in isDownloading(int), while 8 and 16 do not.
     */
    @Override
    public int statusFailed() {
        return 16;
    }

    @Override
    public int statusFinish() {
        return 8;
    }

    @Override
    public int statusPause() {
        return 4;
    }

    @Override
    public int statusStart() {
        return 2;
    }

    /**
     * Returns true only when a row exists for the id and its status is STATUS_SUCCESSFUL (8). A
     * negative id, a null cursor, an empty cursor or any other status, such as running (2), gives
     * false.
     */
    @Override
    protected boolean isDownloaded(Context context, long downloadId) {
        if (downloadId < 0) {
            return false;
        }
        boolean isDownload = false;
        DownloadManager2.Query query = new DownloadManager2.Query();
        query.setFilterById(downloadId);
        final DownloadManager2 manager = DownloadManager2.getInstance(context);
        final Cursor cursor = manager.query(query);
        if (cursor != null) {
            // Set before the row check and cleared on every path except a successful status.
            isDownload = true;
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        break;
                    default:
                        isDownload = false;
                        break;
                }
            } else {
                isDownload = false;
            }

            // The cursor is closed on both branches once the status has been read.
            cursor.close();
        }

        return isDownload;
    }

    /**
     * Treats 1, 2 and 4 (DownloadManager's pending, running and paused values), plus 32 and 64, as
     * still in progress. 8, 16 and every other value return false.
     */
    @Override
    public boolean isDownloading(int status) {
        switch (status) {
            case 1:
            case 2:
            case 4:
            case 32:
            case 64:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isDownloading(Context context, long downloadId) {
        if (downloadId < 0) {
            return false;
        }

        boolean isDownloading = false;
        DownloadManager2.Query query = new DownloadManager2.Query();
        query.setFilterById(downloadId);
        final DownloadManager2 manager = DownloadManager2.getInstance(context);
        final Cursor cursor = manager.query(query);
        if (cursor != null) {
            // moveToFirst short-circuits, so an empty cursor returns false without reading the
            // status column.
            isDownloading = cursor.moveToFirst()
                    && isDownloading(
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
            cursor.close();
        }

        return isDownloading;
    }

    @Nullable
    @Override
    public File queryDownloadLocalFile(Context context, long downloadId) {
        String filePath = null;

        DownloadManager2.Query query = new DownloadManager2.Query();
        query.setFilterById(downloadId);
        DownloadManager2 downloadManager = DownloadManager2.getInstance(context);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()
                    && cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) != null) {
                Uri uri =
                        Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                filePath = uri.getPath();
            }

            cursor.close();
        }
        return TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    /**
     * Starts from STATUS_FAILED (16), so a missing cursor or an id with no row reports failure.
     * Otherwise it returns the stored status unchanged.
     */
    @Override
    public int queryDownloadStatus(Context context, long downloadId) {
        DownloadManager2.Query query = new DownloadManager2.Query();
        query.setFilterById(downloadId);
        int status = DownloadManager.STATUS_FAILED;
        final DownloadManager2 manager = DownloadManager2.getInstance(context);
        final Cursor cursor = manager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
            return status;
        }
        return status;
    }

}
