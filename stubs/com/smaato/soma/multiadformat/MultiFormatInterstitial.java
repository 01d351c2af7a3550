// Stand-in for the Smaato SOMA SDK's interstitial: loads its adspace and shows it once in the ad
// network stand-in's screen.
package com.smaato.soma.multiadformat;

import android.app.Activity;
import android.content.Context;

import com.smaato.soma.AdSettings;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.interstitial.InterstitialAdListener;

import adnetwork.AdScreen;
import adnetwork.Placements;

public class MultiFormatInterstitial {
    private final Context context;
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;
    private Placements.Placement loaded;
    private boolean destroyed;

    public MultiFormatInterstitial(Context context) {
        this.context = context;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void asyncLoadNewBanner() {
        adSettings.request(context, "interstitial", new AdSettings.Result() {
            @Override
            public void onServed(Placements.Placement placement) {
                if (!destroyed) {
                    loaded = placement;
                    listener.onReadyToShow();
                }
            }

            @Override
            public void onFailed(ErrorCode errorCode) {
                if (!destroyed) {
                    listener.onFailedToLoadAd();
                }
            }
        });
    }

    public boolean isReadyToShow() {
        return loaded != null && !destroyed;
    }

    public void show() {
        if (!isReadyToShow()) {
            return;
        }
        AdScreen.show(context, new AdScreen.Presentation(loaded) {
            @Override
            public void onShown() {
                listener.onWillShow();
            }

            @Override
            public void onClicked(Activity activity) {
                listener.onWillOpenLandingPage();
                super.onClicked(activity);
            }

            @Override
            public void onClosed(boolean completed) {
                listener.onWillClose();
            }
        });
        loaded = null;
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
    }
}
