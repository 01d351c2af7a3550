// Stand-in for the Vungle SDK (com.vungle.warren): start with the app id, consent, and the
// placements' ads cached by loadAd and played once each in the ad network stand-in's screen.
// Placements are served by adnetwork.Placements (network "vungle", placement = the placement id).
// Error codes: 1 no fill, 9 the SDK is not started.
package com.vungle.warren;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;

import adnetwork.AdScreen;
import adnetwork.Placements;

public class Vungle {
    private static Context context;
    private static Consent consent;
    private static final Map<String, Placements.Placement> cached = new HashMap<>();

    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    /**
     * Started in the running application: the SDK lasts as long as its app's process.
     */
    public static boolean isInitialized() {
        return context != null && context == ActivityThread.currentApplication();
    }

    public static void init(final String appId, final Context context, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    callback.onError(new VungleException(9));
                    return;
                }
                Vungle.context = context.getApplicationContext();
                callback.onSuccess();
            }
        });
    }

    /**
     * The status is only stored and the consent message version is dropped: in this stub neither
     * changes what is served, whereas Vungle passes the user's consent on with its ad requests.
     */
    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
    }

    public static boolean canPlayAd(String placementId) {
        return cached.containsKey(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        if (context == null) {
            callback.onError(placementId, new VungleException(9));
            return;
        }
        Placements.request(context, "vungle", placementId, null, new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement placement) {
                cached.put(placementId, placement);
                callback.onAdLoad(placementId);
            }

            @Override
            public void onFailed(boolean invalidRequest) {
                callback.onError(placementId, new VungleException(1));
            }
        });
    }

    /**
     * The AdConfig argument is ignored, so every ad plays the same way in this stub, whereas in
     * Vungle its settings, such as muting, apply to the playback.
     */
    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        Placements.Placement placement = cached.remove(placementId);
        if (placement == null) {
            callback.onError(placementId, new VungleException(1));
            return;
        }
        AdScreen.show(context, new AdScreen.Presentation(placement) {
            private boolean ctaClicked;

            @Override
            public void onShown() {
                callback.onAdStart(placementId);
            }

            @Override
            public void onClicked(Activity activity) {
                ctaClicked = true;
                super.onClicked(activity);
            }

            @Override
            public void onClosed(boolean completed) {
                callback.onAdEnd(placementId, completed, ctaClicked);
            }
        });
    }
}
