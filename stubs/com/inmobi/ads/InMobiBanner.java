// Stand-in for the InMobi SDK's banner view: loads its placement and shows its title; a tap is an
// interaction that opens the landing page, leaving the app. Its events go to a BannerAdListener
// or to a BannerAdEventListener (the newer form); extras are kept as the interstitial's.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import com.inmobi.ads.listeners.BannerAdEventListener;

import adnetwork.Placements;

public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdListener listener;
    private boolean autoRefresh;
    private int widthDp;
    private int heightDp;
    private Map<String, String> extras;

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setListener(final BannerAdEventListener events) {
        this.listener = new BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner banner) {
                events.onAdLoadSucceeded(banner);
            }

            @Override
            public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
                events.onAdLoadFailed(banner, status);
            }

            @Override
            public void onAdDisplayed(InMobiBanner banner) {
                events.onAdDisplayed(banner);
            }

            @Override
            public void onAdDismissed(InMobiBanner banner) {
            }

            @Override
            public void onAdInteraction(InMobiBanner banner, Map<Object, Object> params) {
                events.onAdClicked(banner, params);
            }

            @Override
            public void onUserLeftApplication(InMobiBanner banner) {
                events.onUserLeftApplication(banner);
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards) {
            }
        };
    }

    /**
     * Kept but never sent in this stub: the placement served depends only on its id and format,
     * while the SDK passes extras with the ad request.
     */
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * The flag is stored and never read in this stub, so the banner loads only when load() is
     * called; the SDK banner reloads itself on its refresh interval while auto-refresh is on.
     */
    public void setEnableAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Stored and never applied in this stub; the served view keeps whatever size it has.
     */
    public void setBannerSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public void load() {
        InMobiAdRequestStatus.request(getContext(), placementId, "banner", new InMobiAdRequestStatus.Result() {
            @Override
            public void onServed(final Placements.Placement placement) {
                removeAllViews();
                addView(placement.bannerView(getContext(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdInteraction(InMobiBanner.this, new HashMap<Object, Object>());
                        if (placement.openClick(getContext())) {
                            listener.onUserLeftApplication(InMobiBanner.this);
                        }
                    }
                }));
                listener.onAdLoadSucceeded(InMobiBanner.this);
            }

            @Override
            public void onFailed(InMobiAdRequestStatus status) {
                listener.onAdLoadFailed(InMobiBanner.this, status);
            }
        });
    }
}
