// Stand-in for the InMobi SDK's interstitial: loads its placement and shows it once in the ad
// network stand-in's screen.
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

import adnetwork.AdScreen;
import adnetwork.Placements;

public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private Placements.Placement loaded;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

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
            public void onClosed(boolean completed) {
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
        loaded = null;
    }
}
