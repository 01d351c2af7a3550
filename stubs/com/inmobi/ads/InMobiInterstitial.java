// Stand-in for the InMobi SDK's interstitial: loads its placement and shows it once in the ad
// network stand-in's screen; a placement that is also "rewarded" unlocks its rewards once its video
// has run. Extras tag the requests (kept, the stand-in's service ignores them).
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

import adnetwork.AdScreen;
import adnetwork.Placements;

public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private Placements.Placement loaded;
    private Map<String, String> extras;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Kept but not sent in this stub: the served placement depends only on its id and format,
     * unlike the SDK, which adds extras to the request.
     */
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * Only onAdLoadSucceeded or onAdLoadFailed follow in this stub; the SDK also calls
     * onAdReceived before the load succeeds.
     */
    public void load() {
        InMobiAdRequestStatus.request(context, placementId, "interstitial", new InMobiAdRequestStatus.Result() {
            @Override
            public void onServed(Placements.Placement placement) {
                loaded = placement;
                listener.onAdLoadSucceeded(InMobiInterstitial.this);
            }

            @Override
            public void onFailed(InMobiAdRequestStatus status) {
                listener.onAdLoadFailed(InMobiInterstitial.this, status);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void show() {
        if (loaded == null) {
            return;
        }
        AdScreen.show(context, new AdScreen.Presentation(loaded) {
            @Override
            public void onShown() {
                listener.onAdDisplayed(InMobiInterstitial.this);
            }

            @Override
            public void onClicked(Activity activity) {
                listener.onAdClicked(InMobiInterstitial.this, new HashMap<Object, Object>());
                super.onClicked(activity);
            }

            @Override
            public void onCompleted() {
                if (placement.serves("rewarded")) {
                    // The rewards map is always empty in this stub, where the SDK passes the
                    // placement's reward keys and values.
                    listener.onRewardsUnlocked(InMobiInterstitial.this, new HashMap<Object, Object>());
                }
            }

            @Override
            public void onClosed(boolean completed) {
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
        loaded = null;
    }
}
