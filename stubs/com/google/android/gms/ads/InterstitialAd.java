// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK): loads an
// interstitial unit and shows it in AdActivity.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.internal.AdUnits;

import adnetwork.BaseAdScreen;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private AdUnits.Unit loadedUnit;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request argument is ignored in this stub.
     */
    public void loadAd(AdRequest request) {
        // An unset unit id is sent as null instead of loadAd throwing IllegalStateException, as
        // the real InterstitialAd does.
        AdUnits.request(context, adUnitId, "interstitial", new AdUnits.Callback() {
            @Override
            public void onServed(AdUnits.Unit unit) {
                loadedUnit = unit;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loadedUnit != null;
    }

    /**
     * An interstitial is shown once; afterwards a new load is needed.
     */
    public void show() {
        if (loadedUnit == null) {
            return;
        }
        final AdUnits.Unit unit = loadedUnit;
        loadedUnit = null;
        AdActivity.show(context, new BaseAdScreen.Ad(unit.get("headline")) {
            @Override
            public void onShown(Activity activity) {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onClicked(Activity activity) {
                unit.click(activity, adListener);
            }

            @Override
            public void onClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
