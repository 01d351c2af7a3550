// Stand-in for com.mopub.mobileads.MoPubView (MoPub SDK): a banner of one ad unit, served by
// AdUnits (format "banner"), showing the unit's headline; a tap is a click that opens the landing
// page over the app (the banner expands).
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.common.AdUnits;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener listener;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads one ad and never refreshes it, unlike MoPub, whose banners refresh on their own by
     * default.
     */
    public void loadAd() {
        AdUnits.request(getContext(), adUnitId, "banner", new AdUnits.Callback() {
            @Override
            public void onServed(final AdUnits.Unit unit) {
                removeAllViews();
                TextView creative = new TextView(getContext());
                creative.setText(unit.get("headline"));
                creative.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener == null) {
                            return;
                        }
                        listener.onBannerClicked(MoPubView.this);
                        if (unit.openClick(getContext())) {
                            // This stub never calls onBannerCollapsed, unlike MoPub, which calls
                            // it when the expanded landing page closes.
                            listener.onBannerExpanded(MoPubView.this);
                        }
                    }
                });
                addView(creative);
                if (listener != null) {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }

            @Override
            public void onFailed(MoPubErrorCode errorCode) {
                if (listener != null) {
                    listener.onBannerFailed(MoPubView.this, errorCode);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
