// Stand-in for the Play Install Referrer library: the client of the store's referrer service.
// The store's side is the file install_referrer.properties in the app's files dir, holding what
// the store keeps for this install (keys referrer, click_ts, install_begin_ts, in seconds); it is
// read at each connection. Without a referrer there the service answers SERVICE_UNAVAILABLE.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    private final Context context;
    private ReferrerDetails details;
    private boolean connected;

    private InstallReferrerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Reads the store's record and answers on the main thread, as the service connection does.
     */
    public void startConnection(final InstallReferrerStateListener listener) {
        Properties store = new Properties();
        File file = context.getFileStreamPath("install_referrer.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in);
            } catch (IOException ignored) {
            }
        }
        String referrer = store.getProperty("referrer");
        connected = referrer != null;
        details = connected ? new ReferrerDetails(referrer,
                Long.parseLong(store.getProperty("click_ts", "0")),
                Long.parseLong(store.getProperty("install_begin_ts", "0"))) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(connected ? InstallReferrerResponse.OK
                        : InstallReferrerResponse.SERVICE_UNAVAILABLE);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new RemoteException("not connected");
        }
        return details;
    }

    public void endConnection() {
        connected = false;
    }
}
