/*
 * Turns the state of download tasks into system notifications for a service. updateNotifications
 * first posts an ongoing progress notification for each running task. It then posts a completion
 * notification for finished tasks with visibility 1 and dismisses finished tasks with visibility
 * 3. On API 26 and above one running task at a time backs the service's foreground notification;
 * foregroundTaskId remembers which, and showCompletion or stopForegroundIfMatch release it. Taps
 * and swipes broadcast to DownloadReceiver with the download's content URI attached.
 */
package com.syrenor.downloadlibrary;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

class DownloadNotifier2 {

    DownloadManager2.DownloadOptions config;
    Context context;
    /**
     * Created only on Android O and above and null below; it is registered with the manager each
     * time a notification is built.
     */
    private NotificationChannel notificationChannel;
    private Service service;
    private DownloadEnvironment serviceHost;
    private NotificationManager notificationManager;

    /**
     * Id of the task whose notification keeps the service in the foreground; -1 means no task
     * holds it.
     */
    private long foregroundTaskId = -1;

    DownloadNotifier2(Service service, DownloadEnvironment serviceHost, DownloadManager2.DownloadOptions config) {
        this.context = service;
        this.service = service;
        this.serviceHost = serviceHost;
        this.config = config;
        notificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel("apollo_downloader_id", "a_downloader", NotificationManager.IMPORTANCE_LOW);
        }
    }

    /**
     * Progress runs before completion. Any exception from either pass is swallowed, so a failure
     * mid-loop silently skips the remaining tasks.
     */
    public void updateNotifications(LongSparseArray<DownloadTask> tasks) {
        try {
            showProgressNotifications(tasks);
            showFinishedNotifications(tasks);
        } catch (Exception e) {
        }
    }

    private void showProgressNotifications(LongSparseArray<DownloadTask> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.valueAt(i);
            // Only statuses 100 to 199 count as running, and tasks with visibility 2 get no
            // progress notification.
            if (!isInProgress(task)) {
                continue;
            }

            long id = task.downloadId;
            long total = task.totalBytes;
            long current = task.currentBytes;
            String title = task.title;
            if (title == null || title.length() == 0) {
                title = context.getResources().getString(R.string.download_unknown_title);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "apollo_downloader_id");
            try {
                if (Build.VERSION.SDK_INT >= 20) {
                    builder.setGroup("download");
                }
            } catch (Exception e) {
            }
            int icon = R.drawable.stat_sys_download_anim;
            // Status 196 gets a warning icon and the wifi-needed text instead of a progress bar.
            if (task.status == 196) {
                icon = R.drawable.stat_sys_warning;
                builder.setContentText(context.getResources().getString(R.string.notification_need_wifi_for_size));
            } else {
                // With a known size the bar is a percentage: total 200 and current 50 give max 100
                // and progress 25. With an unknown size of -1 the bar is indeterminate, and the
                // raw casts of total and current are passed as they are.
                builder.setProgress(total > 0 ? 100 : (int) total, total > 0 ? (int) ((current * 100) / total) : (int) current, total == -1);
                if (!TextUtils.isEmpty(task.description)) {
                    // formatProgress gives null when total is 0 or less, leaving the info field
                    // empty.
                    builder.setContentInfo(formatProgress(context, total, current));
                }
                builder.setContentText("");
            }

            builder.setSmallIcon(icon);
            builder.setOngoing(true);
            builder.setContentTitle(title);
            builder.setWhen(task.lastModified);
            builder.setSound(null);
            builder.setVibrate(null);
            if (config != null && config.clickTarget != null) {
                Intent intent = new Intent(DownloadConfig.actionList);
                intent.setClassName(context.getPackageName(), "com.syrenor.downloadlibrary.DownloadReceiver");
                intent.setPackage(context.getPackageName());
                // The content URI carries the download id, which keeps each task's PendingIntent
                // distinct even though all of them use request code 0.
                Uri contentUri = ContentUris.withAppendedId(Downloads.Impl.getBaseUri(context), id);
                intent.setData(contentUri);
                builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0));
            }
            if (Build.VERSION.SDK_INT >= 26 && notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                // A task takes the foreground only when the config fails hasValidConfig and no
                // other task holds the slot. startForeground needs an int id, so the long id is
                // truncated.
                if (hasValidConfig(config) || (foregroundTaskId != -1 && foregroundTaskId != task.downloadId)) {
                    serviceHost.postNotification(id, builder.getNotification());
                } else {
                    foregroundTaskId = task.downloadId;
                    service.startForeground((int) id, builder.getNotification());
                }
            } else {
                serviceHost.postNotification(id, builder.getNotification());
            }
        }
    }

    private void showFinishedNotifications(LongSparseArray<DownloadTask> tasks) {

        // Once status reaches 200, success and failure are told apart only by visibility (1 or 3);
        // tasks with other visibilities are left untouched.
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.valueAt(i);
            if (isSuccessful(task)) {
                showCompletion(task.downloadId, task.title, task.status, task.destination, task.lastModified);
            } else if (isFailed(task)) {
                serviceHost.dismissNotification(task.downloadId);
            }

        }
    }

    private boolean isFailed(DownloadTask task) {
        return task.status >= 200 && task.visibility == 3;
    }

    /**
     * Releases the foreground slot and removes its notification (true), unlike showCompletion,
     * which keeps it.
     */
    public void stopForegroundIfMatch(long taskId) {
        if (foregroundTaskId == taskId) {
            foregroundTaskId = -1;
            service.stopForeground(true);
        }
    }

    void showCompletion(long id, String filename, int status, int destination, long lastMod) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "apollo_downloader_id");
        try {
            if (Build.VERSION.SDK_INT >= 20) {
                builder.setGroup("download");
            }
        } catch (Exception e) {
        }
        builder.setSmallIcon(R.drawable.stat_sys_download_anim);
        if (filename == null || filename.length() == 0) {
            filename = context.getResources().getString(R.string.download_unknown_title);
        }
        Uri contentUri = ContentUris.withAppendedId(Downloads.Impl.getBaseUri(context), id);
        String caption;
        if (Downloads.Impl.isFailedStatus(status)) {
            caption = context.getResources().getString(R.string.notification_download_failed);
        } else {
            caption = context.getResources().getString(R.string.notification_download_complete);
        }
        Intent intent = new Intent(DownloadConfig.actionOpen);

        // Mode 2 always opens the list. Otherwise a failure opens the list only when clickTarget
        // is set, and every other case uses the open action.
        if (config != null && config.mode == 2) {
            intent = new Intent(DownloadConfig.actionList);
        } else if (Downloads.Impl.isFailedStatus(status) && config != null && config.clickTarget != null) {
            intent = new Intent(DownloadConfig.actionList);
        }
        builder.setContentText(caption);

        builder.setWhen(lastMod);
        builder.setContentTitle(filename);
        intent.setClassName(context.getPackageName(), "com.syrenor.downloadlibrary.DownloadReceiver");
        intent.setPackage(context.getPackageName());
        intent.setData(contentUri);

        builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0));
        // Dismissing the notification broadcasts the hide action for this download.
        Intent hideIntent = new Intent(DownloadConfig.actionHide);
        hideIntent.setClassName(context.getPackageName(), "com.syrenor.downloadlibrary.DownloadReceiver");
        hideIntent.setData(contentUri);
        hideIntent.setPackage(context.getPackageName());
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, hideIntent, 0));

        if (Build.VERSION.SDK_INT >= 26) {
            if (notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        serviceHost.postNotification(id, builder.getNotification()

        );
        // If this task held the foreground and the config fails hasValidConfig, the service leaves
        // the foreground with false, so the finished notification stays visible.
        if (foregroundTaskId == id) {
            if (!hasValidConfig(config)) {
                foregroundTaskId = -1;
                service.stopForeground(false);
            }
        }
    }

    private boolean isSuccessful(DownloadTask task) {
        return task.status >= 200 && task.visibility == 1;
    }

    private static String formatProgress(Context context, long total, long current) {
        String caption;
        if (total <= 0) {
            caption = null;
        } else {
            // Integer percent: total 300 and current 100 give 33.
            int percent = (int) ((current * 100) / total);
            caption = context.getString(R.string.download_percent, percent);
        }

        return caption;
    }

    private boolean isInProgress(DownloadTask task) {
        return 100 <= task.status && task.status < 200 && task.visibility != 2;
    }

    /**
     * Tests the instance config field; true only when config exists, sizeLimit is not -1 and label
     * is set.
     */
    private boolean hasValidConfig(DownloadManager2.DownloadOptions options) {
        return config != null && config.sizeLimit != -1 && config.label != null;
    }
}
