/*
 * Carries permission results from the service back to a client, the reverse of IPermissionService.
 * The client passes its Stub as a binder, the service gets it back through asInterface, and each
 * onGranted or onDenied call on that Proxy reaches the client's implementation with the permission
 * array. Both methods share one marshalling path that differs only in transaction code.
 */
package org.obleren.permission;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client's receiver of permission results, as aidl would generate it from
 * {@code interface PermissionResultCallback { void onGranted(in String[] p); void onDenied(in String[] p); }}
 * (written by hand: the build has no aidl step).
 */
public interface PermissionResultCallback extends IInterface {

    void onGranted(String[] permissions) throws RemoteException;

    void onDenied(String[] permissions) throws RemoteException;

    abstract class Stub extends Binder implements PermissionResultCallback {
        /**
         * This descriptor differs from IPermissionService's, so queryLocalInterface or
         * enforceInterface never takes a binder of one interface for the other.
         */
        private static final String DESCRIPTOR = "org.obleren.permission.PermissionResultCallback";
        static final int TRANSACTION_onGranted = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onDenied = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the client's own process this returns the Stub itself, so a result call is a direct
         * method call with no parceling.
         */
        public static PermissionResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PermissionResultCallback) {
                return (PermissionResultCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onGranted:
                    data.enforceInterface(DESCRIPTOR);
                    // The array is read exactly as Proxy.call wrote it, after the token.
                    onGranted(data.createStringArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDenied:
                    data.enforceInterface(DESCRIPTOR);
                    onDenied(data.createStringArray());
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements PermissionResultCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onGranted(String[] permissions) throws RemoteException {
                call(TRANSACTION_onGranted, permissions);
            }

            @Override
            public void onDenied(String[] permissions) throws RemoteException {
                call(TRANSACTION_onDenied, permissions);
            }

            /**
             * Both parcels are obtained before the try and written inside it, so they are recycled
             * even when writing or transacting throws.
             */
            private void call(int code, String[] permissions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(permissions);
                    // With flags 0 the service's call blocks until the client's onGranted or
                    // onDenied returns, and readException rethrows anything the client reported.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
