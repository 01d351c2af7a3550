// Stand-in for the display.io SDK's controller (io.display.sdk, its one-letter names as the app's
// build calls them): start with the app key, the app's placements, the ad lock of the one ad on
// screen, its log, and teardown. Placements are served by the ad network service stand-in
// (adnetwork.Placements, network "display", placement = the placement id).
package io.display.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import unnamed.PlacementException;
import unnamed.SdkInitListener;

public class d {
    private static final d INSTANCE = new d();
    private static final String TAG = "io.display.sdk";

    Context context;
    private SdkInitListener initListener;
    private final Map<String, h> placements = new HashMap<>();
    private boolean adLock;

    public static d c() {
        return INSTANCE;
    }

    /**
     * Whether the SDK has started.
     */
    public boolean d() {
        return context != null;
    }

    public void a(SdkInitListener listener) {
        initListener = listener;
    }

    /**
     * Starts the SDK; an app key that is empty or 0 is refused.
     */
    public void a(final Activity activity, final String appKey) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey) || "0".equals(appKey)) {
                    if (initListener != null) {
                        initListener.onInitError("invalid app key: " + appKey);
                    }
                    return;
                }
                context = activity.getApplicationContext();
                if (initListener != null) {
                    initListener.onInit();
                }
            }
        });
    }

    public h a(String placementId) throws PlacementException {
        if (context == null) {
            throw new PlacementException("the SDK has not started; no placement " + placementId);
        }
        h placement = placements.get(placementId);
        if (placement == null) {
            placement = new h(this, placementId);
            placements.put(placementId, placement);
        }
        return placement;
    }

    /**
     * Takes the ad lock for an ad about to show; false while another ad holds it.
     */
    public boolean a() {
        if (adLock) {
            return false;
        }
        adLock = true;
        return true;
    }

    public void b() {
        adLock = false;
    }

    public void a(String message, int level, String tag) {
        Log.println(level >= 2 ? Log.WARN : Log.DEBUG, tag, message);
    }

    public void a(String message, String detail) {
        Log.e(TAG, message + "\n" + detail);
    }

    /**
     * Teardown: the SDK must start again before its next request.
     */
    public void m() {
        context = null;
        placements.clear();
        adLock = false;
    }
}
