// Stand-in for com.facebook.ads.NativeAd (Audience Network SDK): loads a native placement's
// assets; once registered, clicks on the ad's views are ad clicks (opening .click) and its first
// layout on screen is the impression.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.ads.internal.Placements;

import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private NativeAdListener listener;
    private Placements.Placement loaded;
    private boolean invalidated;

    public NativeAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Placements.request(context, placementId, "native", new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement placement) {
                // onMediaDownloaded is never called in this stub, unlike the real SDK, which
                // reports it once the ad's media is downloaded.
                loaded = placement;
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }

            @Override
            public void onFailed(AdError error) {
                if (listener != null) {
                    listener.onError(NativeAd.this, error);
                }
            }
        });
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public void destroy() {
        invalidated = true;
        listener = null;
    }

    public String getAdCallToAction() {
        return loaded == null ? null : loaded.get("cta");
    }

    public String getAdBodyText() {
        return loaded == null ? null : loaded.get("body");
    }

    public String getAdHeadline() {
        return loaded == null ? null : loaded.get("headline");
    }

    public String getAdvertiserName() {
        return loaded == null ? null : loaded.get("advertiser");
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView) {
        registerViewForInteraction(view, mediaView, iconView, Collections.singletonList(view));
    }

    /**
     * The mediaView and iconView are ignored in this stub, so they stay empty, unlike the real
     * SDK, which fills them with the ad's media and icon.
     */
    public void registerViewForInteraction(final View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
                loaded.open(v.getContext());
            }
        };
        for (View clickable : clickableViews) {
            if (clickable != null) {
                clickable.setOnClickListener(click);
            }
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.isShown()) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (listener != null) {
                        listener.onLoggingImpression(NativeAd.this);
                    }
                }
            }
        });
    }
}
