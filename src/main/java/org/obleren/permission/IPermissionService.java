/*
 * Carries the permission service's three calls across processes. A client obtains the interface
 * from asInterface, which returns the service object itself in its own process and a Proxy
 * elsewhere. Proxy writes the interface token and the arguments into a Parcel and transacts; on
 * the service side, Stub's onTransact checks the token, reads the arguments in the same order and
 * calls the implementation. Each call blocks until the service returns, and an exception written
 * by the service is rethrown to the caller.
 */
package org.obleren.permission;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * PermissionService's binder interface, as aidl would generate it from
 * {@code interface IPermissionService { void registerCallback(long id, PermissionResultCallback cb);
 * void unregisterCallback(PermissionResultCallback cb); void requestPermission(long id, in String[] p); }}
 * (written by hand: the build has no aidl step).
 */
public interface IPermissionService extends IInterface {

    void registerCallback(long requestID, PermissionResultCallback callback) throws RemoteException;

    void unregisterCallback(PermissionResultCallback callback) throws RemoteException;

    void requestPermission(long requestID, String[] permissions) throws RemoteException;

    abstract class Stub extends Binder implements IPermissionService {
        /**
         * The descriptor is both the key under which attachInterface registers the local object
         * and the token each call must carry; enforceInterface throws SecurityException on a
         * mismatch.
         */
        private static final String DESCRIPTOR = "org.obleren.permission.IPermissionService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; client and service must agree on each, or
         * a call runs the wrong method.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestPermission = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null.
         */
        public static IPermissionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPermissionService) {
                return (IPermissionService) local;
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
                // Answers a query for the interface name without any token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    long id = data.readLong();
                    // The callback arrives as a binder and is wrapped back into a
                    // PermissionResultCallback, so the service can call the client later under
                    // this request id.
                    registerCallback(id, PermissionResultCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(PermissionResultCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestPermission:
                    data.enforceInterface(DESCRIPTOR);
                    long requestID = data.readLong();
                    requestPermission(requestID, data.createStringArray());
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPermissionService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(long requestID, PermissionResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeLong(requestID);
                // A null callback travels as a null binder, which the service sees as a null
                // callback.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerCallback, data);
            }

            @Override
            public void unregisterCallback(PermissionResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_unregisterCallback, data);
            }

            @Override
            public void requestPermission(long requestID, String[] permissions) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // The id must come before the array, matching the readLong then createStringArray
                // order in onTransact.
                data.writeLong(requestID);
                data.writeStringArray(permissions);
                call(TRANSACTION_requestPermission, data);
            }

            /**
             * Flags 0 makes the transaction synchronous, and readException rethrows a service-side
             * exception. The finally block recycles both parcels, data included, whether or not
             * the call succeeds.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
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
