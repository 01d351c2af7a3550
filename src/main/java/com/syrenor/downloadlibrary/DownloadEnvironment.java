/*
 * Puts the clock, connectivity, a global setting and the notification manager behind one object,
 * so the download code asks it instead of the system. The two managers are looked up once, in the
 * constructor, and reused by every call.
 */
package com.syrenor.downloadlibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * The system services the download engine uses: clock, network state and notifications.
 */
public class DownloadEnvironment {
    private final Context context;
    private final ConnectivityManager connectivityManager;
    private final NotificationManager notificationManager;

    public DownloadEnvironment(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public long currentTime() {
        return currentTimeMillis();
    }

    /**
     * The uid is ignored: every caller gets the device's active network, which may be null when
     * offline.
     */
    public NetworkInfo getActiveNetworkInfo(int uid) {
        return connectivityManager.getActiveNetworkInfo();
    }

    public NetworkInfo getNetworkInfo(int uid) {
        return getActiveNetworkInfo(uid);
    }

    public boolean isRoaming() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Only a mobile connection counts as roaming; Wi-Fi is never reported as roaming here.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isRoaming();
    }

    /**
     * The system's limit for downloads over mobile data; null when none is set.
     */
    public Long getSizeLimit() {
        try {
            // Settings.Global.getLong throws rather than returning a default when the key is
            // unset, hence the catch.
            return Settings.Global.getLong(context.getContentResolver(), "download_manager_max_bytes_over_mobile");
        } catch (Settings.SettingNotFoundException e) {
            return null;
        }
    }

    public void postNotification(long id, Notification notification) {
        // The long id is cast to int, so ids that differ only above the low 32 bits share one
        // notification.
        notificationManager.notify((int) id, notification);
    }

    public void dismissNotification(long id) {
        notificationManager.cancel((int) id);
    }

    public void onDownloadRemoved(long id) {
        dismissNotification(id);
    }
}
