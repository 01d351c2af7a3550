// Stand-in for com.facebook.ads.InterstitialAd (Audience Network SDK): loads an interstitial
// placement and shows it once in AudienceNetworkActivity.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.internal.Placements;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private Placements.Placement loaded;
    private boolean invalidated;

    public InterstitialAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Placements.request(context, placementId, "interstitial", new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement placement) {
                loaded = placement;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }

            @Override
            public void onFailed(AdError error) {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, error);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded != null && !invalidated;
    }

    /**
     * A shown or destroyed ad can't be shown again.
     */
    public boolean isAdInvalidated() {
        return invalidated;
    }

    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        invalidated = true;
        final Placements.Placement placement = loaded;
        AudienceNetworkActivity.show(context, new AudienceNetworkActivity.Presentation() {
            @Override
            public String getHeadline() {
                return placement.get("headline");
            }

            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onLoggingImpression(InterstitialAd.this);
                }
            }

            @Override
            public void onClicked(Activity activity) {
                if (listener != null) {
                    listener.onAdClicked(InterstitialAd.this);
                }
                placement.open(activity);
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        invalidated = true;
        listener = null;
    }
}
