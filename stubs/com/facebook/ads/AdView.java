// Stand-in for com.facebook.ads.AdView (Audience Network SDK): a banner view that loads a banner
// placement, shows its headline, reports its first layout on screen as the impression and its
// clicks (opening .click).
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.internal.Placements;

/**
 * Only the placement's headline is shown, as plain text; the real banner renders the served
 * creative.
 */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Placements.request(getContext(), placementId, "banner", new Placements.Callback() {
            @Override
            public void onServed(final Placements.Placement placement) {
                removeAllViews();
                TextView content = new TextView(getContext());
                content.setText(placement.get("headline"));
                // The height is the banner height in dp times the screen density, so 50 dp at
                // density 2.0 gives 100 px.
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (adSize.getHeight() * getResources().getDisplayMetrics().density)));
                content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked(AdView.this);
                        }
                        placement.open(getContext());
                    }
                });
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isShown()) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (listener != null) {
                                listener.onLoggingImpression(AdView.this);
                            }
                        }
                    }
                });
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
            }

            @Override
            public void onFailed(AdError error) {
                if (listener != null) {
                    listener.onError(AdView.this, error);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
