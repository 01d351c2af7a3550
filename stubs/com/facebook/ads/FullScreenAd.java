// Part of the Audience Network stand-in (com.facebook.ads): what InterstitialAd and
// RewardedVideoAd share. Loads a placement of one format and shows it once in
// AudienceNetworkActivity; a tap is a click and opens the landing page.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.internal.Placements;

import adnetwork.BaseAdScreen;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final Context context;
    private final String placementId;
    private final String format;
    L listener;
    private Placements.Placement loaded;
    private boolean invalidated;

    FullScreenAd(Context context, String placementId, String format) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        this.format = format;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    /**
     * No ad format other than the one fixed at construction is requested.
     */
    public void loadAd() {
        Placements.request(context, placementId, format, new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement placement) {
                loaded = placement;
                if (listener != null) {
                    listener.onAdLoaded(FullScreenAd.this);
                }
            }

            @Override
            public void onFailed(AdError error) {
                if (listener != null) {
                    listener.onError(FullScreenAd.this, error);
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
        AudienceNetworkActivity.show(context, new BaseAdScreen.Ad(placement.get("headline")) {
            @Override
            public void onShown(Activity activity) {
                shown(placement);
            }

            @Override
            public void onClicked(Activity activity) {
                if (listener != null) {
                    listener.onAdClicked(FullScreenAd.this);
                }
                placement.open(activity);
            }

            @Override
            public void onClosed() {
                closed();
            }
        });
        return true;
    }

    abstract void shown(Placements.Placement placement);

    abstract void closed();

    public void destroy() {
        invalidated = true;
        listener = null;
    }
}
