// Stand-in for com.facebook.ads.InterstitialAd (Audience Network SDK): loads an interstitial
// placement and shows it once in AudienceNetworkActivity (the shared FullScreenAd).
package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.Placements;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId, "interstitial");
    }

    @Override
    void shown(Placements.Placement placement) {
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
    }

    @Override
    void closed() {
        if (listener != null) {
            listener.onInterstitialDismissed(this);
        }
    }
}
