/*
 * Periodically uploads offers gathered in AdMemoryCache to a remotely configured collect URL.
 * start schedules collectOffers once a minute on its own thread. Each run checks the remote
 * switches and uploads when either the count threshold or the upload interval is reached. Offers
 * stay in pendingOffers until a 2xx answer clears them, so a failed upload is retried on a later
 * run.
 */
package org.galvalor.stark.core.worker;

import android.content.Context;
import android.text.TextUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.memory.AdMemoryCache;

/**
 * Background work of the main process: the offer collector. Offers kept in AdMemoryCache are
 * posted as a JSON array to the configured collect URL every interval, or sooner once the
 * configured count is reached.
 */
public class MainProcessWorker {
    private static final long CHECK_MINUTES = 1;
    private static MainProcessWorker instance;

    private final Context context;
    private ScheduledExecutorService executor;
    private long lastUploadTime;
    /**
     * Touched only by collectOffers on the scheduler thread; holds offers whose upload has not yet
     * succeeded.
     */
    private final List<JSONObject> pendingOffers = new ArrayList<>();

    private MainProcessWorker(Context context) {
        this.context = context;
    }

    public static synchronized MainProcessWorker getInstance(Context context) {
        if (instance == null) {
            instance = new MainProcessWorker(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void start() {
        // Repeated calls do nothing, and the interval clock starts at the first call.
        if (executor != null) {
            return;
        }
        lastUploadTime = System.currentTimeMillis();
        executor = Executors.newSingleThreadScheduledExecutor();
        // The catch keeps one failed run from stopping all later ones, which a thrown exception
        // would otherwise do for a fixed-delay task.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    collectOffers();
                } catch (Exception e) {
                }
            }
        }, CHECK_MINUTES, CHECK_MINUTES, TimeUnit.MINUTES);
    }

    private void collectOffers() throws Exception {
        String url = StarkRemoteConfig.getOfferCollectURL();
        int count = AdMemoryCache.size() + pendingOffers.size();
        if (!StarkRemoteConfig.isOfferCollectEnable() || TextUtils.isEmpty(url) || count == 0) {
            return;
        }
        long interval = TimeUnit.MINUTES.toMillis(StarkRemoteConfig.getOfferCollectUploadIntervalMinutes());
        // Example: with a threshold of 50 and a 30-minute interval, 10 offers 12 minutes after the
        // last upload wait, while 50 offers, or 31 minutes, trigger an upload.
        if (count < StarkRemoteConfig.getOfferCollectUploadCount()
                && System.currentTimeMillis() - lastUploadTime < interval) {
            return;
        }
        // Set before posting, so a failed upload waits for the next interval or threshold instead
        // of retrying every minute.
        lastUploadTime = System.currentTimeMillis();
        pendingOffers.addAll(AdMemoryCache.takeAll());
        // Trims from the front, where offers carried over from earlier runs sit.
        while (pendingOffers.size() > AdMemoryCache.MAX_SIZE) {
            pendingOffers.remove(0);
        }
        JSONObject body = new JSONObject().put("pkg", context.getPackageName()).put("offers", new JSONArray(pendingOffers));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Any other status leaves pendingOffers for a later run, and so does an exception,
            // through the scheduled task's catch.
            if (code >= 200 && code < 300) {
                pendingOffers.clear();
            }
        } finally {
            connection.disconnect();
        }
    }
}
