package com.syrenor.downloadlibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the DownloadManager; every start runs a pass over the downloads provider.
 */
public class DownloadService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadManager.getInstance(this).scheduleUpdate();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
