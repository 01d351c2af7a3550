/*
 * Acts as both the loader and the loaded reward video. The constructor registers this object with
 * its RewardAdAdapter, and setBaseStaticRewardAd later attaches the concrete ad. Load through load
 * with a RewardAdListener; then, once an ad is attached, set the event listener and call show.
 * Until attachment, every getter returns a fallback, and show and setRewardAdEventListener do
 * nothing.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdBaseLoaderApi;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.adapter.RewardAdAdapter;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class RewardVideoAd extends BaseWrapperAd implements AdBaseLoaderApi<RewardAdListener> {
    private BaseStaticRewardAd baseStaticRewardAd;
    private RewardAdAdapter loader;

    private RewardVideoAd(Context context, RewardAdAdapter rewardAdLoader) {
        loader = rewardAdLoader;
        // Hands the adapter a back reference to this wrapper before any load starts.
        loader.setRewardVideoAd(this);
    }

    @Override
    public void destroy() {
        // Stops the loader first, then destroys the attached ad if there is one; stopLoader does
        // only the first step.
        loader.destroy();

        if(baseStaticRewardAd != null) {
            baseStaticRewardAd.destroy();
        }
    }

    public String getPlacementId() {
        return baseStaticRewardAd != null ? baseStaticRewardAd.mPlacementId : "";
    }

    public String getSampleClassName() {
        return baseStaticRewardAd != null ? baseStaticRewardAd.sampleClassName : "";
    }

    public Singleton.SingletonType getSingletonType() {
        return baseStaticRewardAd != null ? baseStaticRewardAd.getSingletonType() : Singleton.SingletonType.NONE;
    }

    public String getSourceTag() {
        return baseStaticRewardAd != null ? baseStaticRewardAd.sourceTag : "";
    }

    public String getUnitId() {
        return baseStaticRewardAd != null ? baseStaticRewardAd.getUnitId() : "";
    }

    public int getWeight() {
        return baseStaticRewardAd != null ? baseStaticRewardAd.weight : -1;
    }

    public boolean isAdClicked() {
        return baseStaticRewardAd != null ? baseStaticRewardAd.isClicked() : false;
    }

    public boolean isAdLoaded() {
        return baseStaticRewardAd != null ? baseStaticRewardAd.isAdLoaded() : false;
    }

    public boolean isDestryed() {
        // With no attached ad, the destroyed, displayed and expired checks all report true and the
        // clicked and loaded checks report false, so an empty wrapper reads as unusable.
        return baseStaticRewardAd != null ? baseStaticRewardAd.isDestroyed() : true;
    }

    public boolean isDisplayed() {
        return baseStaticRewardAd != null ? baseStaticRewardAd.isDisplayed() : true;
    }

    @Override
    public boolean isExpired() {
        return baseStaticRewardAd != null ? baseStaticRewardAd.isExpired() : true;
    }

    @Override
    public boolean isLoading() {
        return loader.isLoading();
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public void setAdListener(RewardAdListener rewardAdListener) {
        loader.setAdListener(rewardAdListener);
    }

    public void setBaseStaticRewardAd(BaseStaticRewardAd baseStaticRewardAd) {
        this.baseStaticRewardAd = baseStaticRewardAd;
    }

    public void setRewardAdEventListener(RewardVideoEventListener rewardVideoEventListener) {
        // The listener is not stored when no ad is attached, so calling this before the ad arrives
        // loses it; call it after the ad is attached.
        if(baseStaticRewardAd != null) {
            baseStaticRewardAd.setEventListener(rewardVideoEventListener);
        }
    }

    public void show() {
        if(baseStaticRewardAd != null) {
            baseStaticRewardAd.show();
        }
    }

    public void stopLoader() {
        // Ends loading while leaving any attached ad intact, unlike destroy.
        loader.destroy();
    }

    public static class Builder {
        private Context context;
        private String placementId;
        private String unitId;
        public RewardAdOptions mAdOptions;

        public Builder(Context context, String unitId, String placementId) {
            this.context = context;
            this.placementId = placementId;
            this.unitId = unitId;
            // Starts from default reward options, with muted true and all timings 0.
            mAdOptions = new RewardAdOptions.Builder().build();
        }

        public RewardVideoAd build() {
            // As with the native loader, the adapter receives placementId before unitId, reversed
            // from this constructor.
            return new RewardVideoAd(context, new RewardAdAdapter(context, placementId, unitId, mAdOptions));
        }

        @Deprecated
        public Builder withNativeOptions(RewardAdOptions options) {
            mAdOptions = options;
            return this;
        }
        
        public Builder withRewardOptions(RewardAdOptions options) {
            mAdOptions = options;
            return this;
        }
    }
}
