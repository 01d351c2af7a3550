/*
 * Android service that hands every start command to an OdinCore built from this service and
 * returns its restart mode unchanged. Binding returns a fresh LocalBinder that declares no methods
 * of its own.
 */
package org.elrotec;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import unnamed.OdinCore;

public class OdinService extends Service {

    private final OdinCore helper = new OdinCore(this);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return helper.onStartCommand(intent, flags, startId);
    }

    private static class LocalBinder extends Binder {

    }
}
