/*
 * Tracks download ids that stopped with status 195. While at least one is tracked, one network
 * callback stays registered and starts DownloadService whenever a network with internet capability
 * comes up. Success, failure or any other stop status removes the id through cancel, and the
 * callback is unregistered once the set is empty. onStopped and cancel are synchronized, so the
 * set and the callback field change together.
 */
package com.syrenor.downloadlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * Brings back tasks that stopped waiting for a network (195): while any waits, a network callback
 * starts the download service when a network comes up, and the next pass retries them. Retries
 * after a delay (194) are woken by the alarm DownloadManager sets.
 */
public class DownloadScheduler implements DownloadListener {
    private final Context context;
    private final Set<Long> waitingIds = new HashSet<>();
    private ConnectivityManager.NetworkCallback networkCallback;

    DownloadScheduler(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(DownloadInfo info) {
        cancel(info.downloadId);
    }

    @Override
    public synchronized void onStopped(DownloadInfo info) {
        // Below API 21 no network callback can be registered, so those stops are only dropped from
        // tracking, like any other status.
        if (info.status != 195 || Build.VERSION.SDK_INT < 21) {
            cancel(info.downloadId);
            return;
        }
        waitingIds.add(info.downloadId);
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // The callback leaves the ids tracked; they stay until a later pass reports
                    // success, failure or another stop.
                    context.startService(new Intent(context, DownloadService.class));
                }
            };
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            getConnectivityManager().registerNetworkCallback(request, networkCallback);
        }
    }

    @Override
    public void onFailed(String url, DownloadInfo info) {
        cancel(info.downloadId);
    }

    public synchronized void cancel(long downloadId) {
        waitingIds.remove(downloadId);
        // Removing an id that is not tracked is harmless; unregistering happens only when the last
        // id leaves.
        if (waitingIds.isEmpty() && networkCallback != null) {
            getConnectivityManager().unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
