/*
 * Exposes a bound IPermissionService through which clients in other processes request runtime
 * permissions. A client first registers a PermissionResultCallback under a request ID in
 * callbacks, a map guarded by synchronizing on itself, and then calls requestPermission. The
 * service stores a local PermissionCallback under the same ID in PermissionRegistry and starts the
 * activity class named by ActivityTracker with source "service". Results reach the local callback
 * and are forwarded to the client registered for that ID, so registerCallback has to come before
 * the activity reports.
 */
package org.obleren.permission;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;

import unnamed.ExceptionLogger;

public class PermissionService extends  Service {

    /**
     * One RemoteCallbackList per request ID, each holding the single client callback registered
     * for it.
     */
    final HashMap<Long, RemoteCallbackList<PermissionResultCallback>> callbacks = new HashMap<>();

    /**
     * The final parameters are captured by the anonymous callback, which reads permissions.length
     * when denials arrive.
     */
    private void requestPermission(final long requestID, final String[] permissions) {
        if(permissions !=null){
            Log.v("hercules.PermissionService", "PermissionService requestPermission ="+permissions.length);
        }
        PermissionCallback cb = new PermissionCallback() {
            @Override
            public void onGranted(String[] accept) {
                if(accept !=null){
                    Log.v("hercules.PermissionService", "PermissionService requestPermission accept ="+accept.length);
                }
                RemoteCallbackList<PermissionResultCallback> remoteCallback;
                synchronized (callbacks) {
                    remoteCallback = callbacks.get(requestID);
                }
                try {
                    // beginBroadcast returns the client count; only the first client is told, then
                    // unregistered, so a grant ends that client's registration. finishBroadcast in
                    // finally must pair with every beginBroadcast.
                    if (remoteCallback.beginBroadcast() > 0) {
                        remoteCallback.getBroadcastItem(0).onGranted(accept);
                        remoteCallback.unregister(remoteCallback.getBroadcastItem(0));
                    }
                } catch (RemoteException e) {
                    ExceptionLogger.log(e);
                } finally {
                    remoteCallback.finishBroadcast();
                }
            }

            @Override
            public void onDenied(String[] deny) {
                if(deny !=null){
                    Log.v("hercules.PermissionService", "PermissionService requestPermission deny ="+deny.length);
                }
                RemoteCallbackList<PermissionResultCallback> remoteCallback;
                synchronized (callbacks) {
                    remoteCallback = callbacks.get(requestID);
                }
                try {
                    // The count is not checked, so with no client left getBroadcastItem throws and
                    // the generic catch logs it; finally still runs finishBroadcast despite the
                    // return.
                    remoteCallback.beginBroadcast();
                    remoteCallback.getBroadcastItem(0).onDenied(deny);
                    // keep the client registered until every requested permission has been denied
                    if(deny.length == permissions.length){
                        remoteCallback.unregister(remoteCallback.getBroadcastItem(0));
                    }
                } catch (RemoteException e) {
                    ExceptionLogger.log(e);
                    return;
                } catch (Exception e){
                    ExceptionLogger.log(e);
                    return;
                } finally {
                    remoteCallback.finishBroadcast();
                }

            }
        };

        // Registered before the activity starts, so the activity finds the callback when results
        // arrive.
        PermissionRegistry.getInstance().register(requestID, cb);
        Intent i = new Intent();
        i.setClass(PermissionService.this,  ActivityTracker.getRequestActivityClass());
        i.putExtra(PermissionRegistry.EXTRA_REQUEST_ID, requestID);
        i.putExtra(PermissionRegistry.EXTRA_SOURCE, "service");
        i.putExtra(PermissionRegistry.EXTRA_PERMISSIONS, permissions);
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.v("hercules.PermissionService", "PermissionService requestPermission startActivity");
        startActivity(i);
    }

    private final IPermissionService.Stub binder = new IPermissionService.Stub() {

        @Override
        public void registerCallback(long requestID, PermissionResultCallback callback) throws RemoteException {
            if (callback != null) {
                // A fresh list is stored per call, so registering again under the same ID replaces
                // the earlier client.
                RemoteCallbackList<PermissionResultCallback> c = new RemoteCallbackList<>();
                c.register(callback);
                synchronized (callbacks) {
                    callbacks.put(requestID, c);
                }
            }
        }

        @Override
        public void unregisterCallback(PermissionResultCallback callback) throws RemoteException {

        }

        @Override
        public void requestPermission(final long requestID, final String[] permissions) throws RemoteException {
            PermissionService.this.requestPermission(requestID,permissions);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding with an intent that carries no extras only returns the binder.
        if (intent == null || intent.getExtras() == null) {
            return binder;
        }
        // Binding with an intent that carries extras starts a request at once from them; binding
        // with a plain intent only returns the binder.
        long requestID = intent.getLongExtra(PermissionRegistry.EXTRA_REQUEST_ID, 0);
        String[] permissions = intent.getExtras().getStringArray(PermissionRegistry.EXTRA_PERMISSIONS);
        requestPermission(requestID,permissions);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
