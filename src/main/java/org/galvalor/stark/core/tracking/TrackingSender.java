/*
 * Sends tracking URL lists as plain HTTP GETs on a single background thread and reports each URL's
 * outcome to an optional callback. track copies the list and queues one task per call. The
 * executor has one thread, so tasks from all calls run one after another in submission order, with
 * the URLs of a call sent in list order.
 */
package org.galvalor.stark.core.tracking;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fires third-party impression and click tracking URLs: one HTTP GET per URL on a background
 * thread. TrackingUrlReporter and TrackingUtils.UrlReporter are the same
 * reporter under older names.
 */
public class TrackingSender {
    public static final TrackingSender instance = new TrackingSender();

    private static final int TYPE_IMPRESSION = 1;
    private static final int TYPE_CLICK = 2;
    /**
     * Applied to connect and read separately, so one slow URL can hold the whole queue for about
     * 30 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Told of each URL's outcome on the sending thread.
     */
    public interface Callback {
        void onTracked(String url, int type, boolean success);
    }

    public int impressionType() {
        return TYPE_IMPRESSION;
    }

    public int clickType() {
        return TYPE_CLICK;
    }

    public void track(List<String> urls, Context context, final Callback callback, final int type) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // The copy keeps later changes to the caller's list from affecting the queued send.
        final List<String> copy = new ArrayList<>(urls);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : copy) {
                    // Empty or null URLs are skipped, and no callback is made for them.
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    boolean success = get(url);
                    if (callback != null) {
                        callback.onTracked(url, type, success);
                    }
                }
            }
        });
    }

    private boolean get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            // Any 2xx or 3xx status counts as success, and any exception counts as failure.
            return code >= 200 && code < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
