package com.gardevio.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The keep-alive service of the GCM role. Being started is all it is for.
 */
public class PlutoGcmService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
