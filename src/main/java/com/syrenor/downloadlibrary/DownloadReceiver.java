package com.syrenor.downloadlibrary;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Handles the retry alarm and the notification actions. The data of the open, list and hide
 * intents is the row URI.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadConfig.actionWakeup.equals(action)) {
            context.startService(new Intent(context, DownloadService.class));
        } else if (DownloadConfig.actionOpen.equals(action)) {
            openDownload(context, intent.getData());
            hideNotification(context, intent.getData());
        } else if (DownloadConfig.actionList.equals(action)) {
            DownloadManager2.DownloadOptions options = DownloadManager2.getInstance(context).getNotificationConfig();
            if (options != null && options.clickTarget != null) {
                Intent list = new Intent(options.clickTarget);
                list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(list);
            }
        } else if (DownloadConfig.actionHide.equals(action)) {
            hideNotification(context, intent.getData());
        }
    }

    /**
     * Views the file through the provider's row URI, with the row's MIME type.
     */
    private void openDownload(Context context, Uri rowUri) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(rowUri, context.getContentResolver().getType(rowUri));
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(view);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * A completion that was opened or swiped away is removed and not posted again: visibility 1
     * becomes 0.
     */
    private void hideNotification(Context context, Uri rowUri) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel((int) ContentUris.parseId(rowUri));
        ContentValues values = new ContentValues();
        values.put("visibility", 0);
        context.getContentResolver().update(rowUri, values, "visibility = ?", new String[]{"1"});
    }
}
