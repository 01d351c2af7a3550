package com.gardevio.innerservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A keep-alive service: started to keep the process up, restarted by the system when killed.
 */
public class PlutoService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
