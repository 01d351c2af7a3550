// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAdView (Google Mobile Ads SDK): the
// container that binds a UnifiedNativeAd to the host's asset views; clicks on them are ad clicks,
// and the first layout while shown is the impression.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnifiedNativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();
    private MediaView mediaView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        assetViews.add(view);
    }

    public void setBodyView(View view) {
        assetViews.add(view);
    }

    public void setCallToActionView(View view) {
        assetViews.add(view);
    }

    public void setIconView(View view) {
        assetViews.add(view);
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setNativeAd(final UnifiedNativeAd ad) {
        nativeAd = ad;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.performClick(getContext());
            }
        };
        for (View view : assetViews) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
        if (mediaView != null) {
            mediaView.setOnClickListener(clickListener);
            List<NativeAd.Image> images = ad.getImages();
            if (!images.isEmpty()) {
                mediaView.showImage(images.get(0).getUri());
            }
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (nativeAd == ad && isShown()) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ad.recordImpression();
                }
            }
        });
    }
}
