// Stand-in for com.mopub.mobileads.MoPubInterstitial (MoPub SDK): an interstitial of one ad unit,
// served by AdUnits (format "interstitial") and shown in FullScreenAdActivity.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.AdUnits;

import adnetwork.BaseAdScreen;

public class MoPubInterstitial {
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private AdUnits.Unit loaded;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdUnits.request(activity, adUnitId, "interstitial", new AdUnits.Callback() {
            @Override
            public void onServed(AdUnits.Unit unit) {
                loaded = unit;
                // With no listener set, this stub throws here and in each callback below, unlike
                // MoPub, which checks the listener for null before calling it.
                listener.onInterstitialLoaded(MoPubInterstitial.this);
            }

            @Override
            public void onFailed(MoPubErrorCode errorCode) {
                listener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void destroy() {
        loaded = null;
    }

    public boolean show() {
        if (loaded == null) {
            return false;
        }
        String headline = loaded.get("headline");
        loaded = null;
        FullScreenAdActivity.show(new BaseAdScreen.Ad(headline) {
            @Override
            public void onShown(Activity activity) {
                listener.onInterstitialShown(MoPubInterstitial.this);
            }

            @Override
            public void onClicked(Activity activity) {
                listener.onInterstitialClicked(MoPubInterstitial.this);
            }

            @Override
            public void onClosed() {
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }
}
