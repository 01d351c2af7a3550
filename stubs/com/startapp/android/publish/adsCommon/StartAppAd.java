// Stand-in for the StartApp SDK's full-screen ad: an interstitial (AUTOMATIC) or a rewarded video,
// shown once in the ad network stand-in's screen.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import adnetwork.AdScreen;
import adnetwork.Placements;

public class StartAppAd extends Ad {
    private VideoListener videoListener;

    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }

    public StartAppAd(Context context) {
        super(context);
    }

    public boolean loadAd(AdEventListener listener) {
        return loadAd(AdMode.AUTOMATIC, listener);
    }

    public boolean loadAd(AdMode mode, AdEventListener listener) {
        request(mode == AdMode.REWARDED_VIDEO ? "rewarded" : "interstitial", listener);
        return true;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean isReady() {
        return placement != null;
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (placement == null) {
            return false;
        }
        final Placements.Placement shown = placement;
        placement = null;
        AdScreen.show(context, new AdScreen.Presentation(shown) {
            @Override
            public void onShown() {
                listener.adDisplayed(StartAppAd.this);
            }

            @Override
            public void onClicked(Activity activity) {
                listener.adClicked(StartAppAd.this);
                super.onClicked(activity);
            }

            @Override
            public void onCompleted() {
                if (videoListener != null && shown.serves("rewarded")) {
                    videoListener.onVideoCompleted();
                }
            }

            @Override
            public void onClosed(boolean completed) {
                listener.adHidden(StartAppAd.this);
            }
        });
        return true;
    }
}
