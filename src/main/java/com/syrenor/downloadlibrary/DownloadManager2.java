/*
 * Fronts the download engine. enqueue inserts a row into the app's downloads provider and starts
 * DownloadService, remove flags rows deleted, and query reads rows back in
 * android.app.DownloadManager's columns and status codes. A receiver registered once, in the
 * private constructor, turns the service's task broadcasts into DownloadEventListener calls. The
 * single instance holds the application context, so it is not tied to any activity.
 */
package com.syrenor.downloadlibrary;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download library's public side and settings holder: requests become rows of the downloads
 * provider, which the download service works through; the task broadcasts reach the listeners.
 * Its one instance comes from getInstance(context).
 */
public class DownloadManager2 {
    /**
     * The key under which each broadcast carries its DownloadInfo; the sender must use the same
     * key.
     */
    private static final String EXTRA_INFO = "extra_download_task_wrapper";
    private static DownloadManager2 instance;

    private final Context context;
    private final DownloadScheduler scheduler;
    private DownloadSettings settings;
    private DownloadOptions notificationConfig;
    /**
     * Copy-on-write, so a listener added during a broadcast does not disturb the loop, which
     * iterates a snapshot.
     */
    private final List<DownloadEventListener> listeners = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each listener gets the one callback that matches the action, and only the nine
            // filtered actions can arrive. Id-only callbacks read info.downloadId, so every
            // broadcast must carry the extra or this throws.
            DownloadInfo info = (DownloadInfo) intent.getSerializableExtra(EXTRA_INFO);
            String action = intent.getAction();
            for (DownloadEventListener listener : listeners) {
                switch (action) {
                    case "download_create":
                        listener.onCreated(info.downloadId);
                        break;
                    case "download_cancel":
                        listener.onCancelled(info.downloadId);
                        break;
                    case "download_pending":
                        listener.onPending(info);
                        break;
                    case "download_start":
                        listener.onStarted(info.downloadId);
                        break;
                    case "download_progress_changed":
                        listener.onProgress(info);
                        break;
                    case "download_completed":
                        listener.onCompleted(info);
                        break;
                    case "download_waiting":
                        listener.onWaiting(info);
                        break;
                    case "paused_by_user":
                        listener.onPaused(info);
                        break;
                    case "download_failed":
                        listener.onFailed(info);
                        break;
                }
            }
        }
    };

    /**
     * The receiver stays registered on the held context for the singleton's whole life;
     * getInstance passes the application context so that life is not tied to an activity.
     */
    private DownloadManager2(Context context) {
        this.context = context;
        this.scheduler = new DownloadScheduler(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("download_create");
        filter.addAction("download_cancel");
        filter.addAction("download_pending");
        filter.addAction("download_start");
        filter.addAction("download_progress_changed");
        filter.addAction("download_completed");
        filter.addAction("download_waiting");
        filter.addAction("paused_by_user");
        filter.addAction("download_failed");
        // Older versions are guarded by the app's own signature permission instead.
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the receiver must state whether other apps may reach it; with not
            // exported, other apps' broadcasts are not delivered.
            context.registerReceiver(taskReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(taskReceiver, filter, context.getPackageName() + ".permission.ACTIVATE", null);
        }
    }

    public static DownloadManager2 getInstance(Context context) {
        // The class lock makes creation happen once even if two threads call first at the same
        // moment; later calls ignore their context argument.
        synchronized (DownloadManager2.class) {
            if (instance == null) {
                instance = new DownloadManager2(context.getApplicationContext());
            }
            return instance;
        }
    }

    public DownloadSettings getSettings() {
        return settings;
    }

    public DownloadScheduler getScheduler() {
        return scheduler;
    }

    public DownloadOptions getNotificationConfig() {
        return notificationConfig;
    }

    public void addListener(DownloadEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Inserts the request's row and starts the service; returns the row id.
     */
    public long enqueue(Request request) {
        // The provider returns the new row's URI, and its last segment is the numeric id, e.g.
        // .../my_downloads/12 gives 12. The service is started after the insert so its pass can
        // see the new row.
        Uri row = context.getContentResolver().insert(DownloadContract.Downloads.getContentUri(context), request.toContentValues());
        context.startService(new Intent(context, DownloadService.class));
        return Long.parseLong(row.getLastPathSegment());
    }

    /**
     * Marks the rows deleted. The service's next pass stops their segments and deletes the rows
     * with their files.
     */
    public int remove(long... ids) {
        // A soft delete: only the flag changes here, so the returned count is the number of rows
        // flagged.
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return context.getContentResolver().update(DownloadContract.Downloads.getContentUri(context), values,
                idSelection(ids), idArgs(ids));
    }

    /**
     * Rows not marked deleted, with the status and local_uri of android.app.DownloadManager.
     */
    public Cursor query(Query query) {
        // Rows already flagged by remove are hidden even before the service deletes them.
        String selection = "deleted != 1";
        // Without setFilterById, ids stay null: the selection gets no IN clause and idArgs passes
        // null arguments.
        if (query.ids != null) {
            selection += " AND " + idSelection(query.ids);
        }
        Cursor rows = context.getContentResolver().query(DownloadContract.Downloads.getContentUri(context),
                new String[]{"_id", "status", "_data", "hint"}, selection, idArgs(query.ids), "_id");
        if (rows == null) {
            return null;
        }
        MatrixCursor result = new MatrixCursor(new String[]{"_id", android.app.DownloadManager.COLUMN_STATUS,
                android.app.DownloadManager.COLUMN_LOCAL_URI});
        try {
            while (rows.moveToNext()) {
                String data = rows.getString(2);
                String localUri = data != null ? Uri.fromFile(new File(data)).toString() : rows.getString(3);
                result.addRow(new Object[]{rows.getLong(0), translateStatus(rows.getInt(1)), localUri});
            }
        } finally {
            // The provider cursor is closed even if reading fails; the caller gets, and must
            // close, only the matrix copy.
            rows.close();
        }
        return result;
    }

    /**
     * Maps the provider's codes to DownloadManager's states: 192 is running, 193 to 199 paused,
     * 200 successful, and below 192 pending (new rows are 190). Everything else is failed, e.g.
     * 404 or 490.
     */
    private static int translateStatus(int status) {
        if (status == 192) {
            return android.app.DownloadManager.STATUS_RUNNING;
        } else if (status > 192 && status < 200) {
            return android.app.DownloadManager.STATUS_PAUSED;
        } else if (status == 200) {
            return android.app.DownloadManager.STATUS_SUCCESSFUL;
        } else if (status < 192) {
            return android.app.DownloadManager.STATUS_PENDING;
        }
        return android.app.DownloadManager.STATUS_FAILED;
    }

    private static String idSelection(long[] ids) {
        // Builds one placeholder per id, e.g. three ids give "_id IN (?,?,?)", so the values go in
        // as bound arguments.
        StringBuilder selection = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        return selection.append(')').toString();
    }

    private static String[] idArgs(long[] ids) {
        // null for a query with no id filter; otherwise one string per id, the same count as
        // idSelection's placeholders.
        if (ids == null) {
            return null;
        }
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        return args;
    }

    /**
     * Notification settings. A clickTarget is the list screen the notifications open; mode 2 opens
     * it on completion too. A sizeLimit and a label together mean the host keeps its own
     * foreground notification.
     */
    public static class DownloadOptions {
        public Intent clickTarget;
        public int mode;
        public long sizeLimit = -1;
        public String label;
    }

    /**
     * The request: where to fetch, where to put the file, who sees it and over which networks.
     */
    public static class Request {
        Uri uri;
        String hint;
        /**
         * Stays 0 until setDestination sets 4.
         */
        int destination;
        int visibility;
        int allowedNetworkTypes = -1;
        boolean allowRoaming = true;
        CharSequence description;
        String mimeType;

        public Request(Uri uri) {
            this.uri = uri;
        }

        public Request setAllowedOverRoaming(boolean allowed) {
            allowRoaming = allowed;
            return this;
        }

        /** notification visibility: 1 also shows the completion, 2 shows nothing */
        public Request setNotificationVisibility(int visibility) {
            this.visibility = visibility;
            return this;
        }

        /** allowed networks: bit 1 mobile, bit 2 Wi-Fi, -1 all */
        public Request setAllowedNetworkTypes(int networkTypes) {
            allowedNetworkTypes = networkTypes;
            return this;
        }

        public Request setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Request setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /** the file dir/name, as a file URI hint (destination 4) */
        public Request setDestination(File dir, String name) {
            hint = Uri.fromFile(new File(dir, name)).toString();
            destination = 4;
            return this;
        }

        ContentValues toContentValues() {
            // Turns the request into a new provider row: status 190 (pending), lastmod now and the
            // caller's uid are set here, not by the caller.
            ContentValues values = new ContentValues();
            values.put("uri", uri.toString());
            values.put("hint", hint);
            values.put("destination", destination);
            values.put("visibility", visibility);
            values.put("allowed_network_types", allowedNetworkTypes);
            values.put("allow_roaming", allowRoaming);
            // description is optional; mimeType and hint are put even when null, which stores a
            // NULL column.
            if (description != null) {
                values.put("description", description.toString());
            }
            values.put("mimetype", mimeType);
            values.put("is_public_api", 1);
            values.put("status", 190);
            values.put("lastmod", System.currentTimeMillis());
            values.put("uid", Process.myUid());
            return values;
        }
    }

    /**
     * Filters query to the given ids; left unset, query returns every row not flagged deleted.
     */
    public static class Query {
        long[] ids;

        public Query setFilterById(long... ids) {
            this.ids = ids;
            return this;
        }
    }
}
