/*
 * Splits its work between two collaborators. Loading, the load listener and the loading state go
 * to the InterstitialAdAdapter, while everything about the filled ad goes to the
 * BaseStaticaAdsWrapper that the adapter later hands back. Until that wrapper is set, every query
 * returns a fallback (empty strings, NONE, -1, not loaded, expired), and show and setEventListener
 * do nothing. Instances come only from Builder, since the constructor is private.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdBaseLoaderApi;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.adapter.InterstitialAdAdapter;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * Loader and loaded ad in one, like RewardVideoAd: the adapter hands back whatever the position
 * filled with (native, interstitial or reward) through setStaticInterstitialWrapperAd.
 */
public class InterstitialWrapperAd extends BaseWrapperAd implements AdBaseLoaderApi<InterstitialWrapperAdLisener> {
    private BaseStaticaAdsWrapper baseStaticaAdsWrapper;
    private InterstitialAdAdapter loader;

    private InterstitialWrapperAd(Context context, InterstitialAdAdapter interstitialAdAdapter) {
        loader = interstitialAdAdapter;
        // Registering this object on the adapter is what lets the adapter call
        // setStaticInterstitialWrapperAd once a position fills.
        loader.setInterstitialAd(this);
    }

    @Override
    public void destroy() {
        // The loader is always destroyed; the held ad is destroyed only if one was handed back.
        loader.destroy();
        if (baseStaticaAdsWrapper != null) {
            baseStaticaAdsWrapper.destroy();
        }
    }

    public BaseStaticaAdsWrapper getBaseStaticaAdsWrapper() {
        return baseStaticaAdsWrapper;
    }

    public String getPlacementId() {
        return baseStaticaAdsWrapper != null ? baseStaticaAdsWrapper.getPlacementId() : "";
    }

    public String getSampleClassName() {
        return baseStaticaAdsWrapper != null ? baseStaticaAdsWrapper.getSampleClassName() : "";
    }

    public Singleton.SingletonType getSingletonType() {
        return baseStaticaAdsWrapper != null ? baseStaticaAdsWrapper.getSingletonType() : Singleton.SingletonType.NONE;
    }

    public String getSourceTag() {
        return baseStaticaAdsWrapper != null ? baseStaticaAdsWrapper.getSourceTag() : "";
    }

    public int getWeight() {
        return baseStaticaAdsWrapper != null ? baseStaticaAdsWrapper.getWeight() : -1;
    }

    public boolean isAdLoaded() {
        return baseStaticaAdsWrapper != null ? baseStaticaAdsWrapper.isAdLoaded() : false;
    }

    @Override
    public boolean isExpired() {
        // With no ad held this reports expired, so an instance with nothing to show never reports
        // itself fresh.
        return baseStaticaAdsWrapper != null ? baseStaticaAdsWrapper.isExpired() : true;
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
    public void setAdListener(InterstitialWrapperAdLisener listener) {
        loader.setAdListener(listener);
    }

    /**
     * Has no effect before an ad is loaded, so set the listener after onAdLoaded.
     */
    public void setEventListener(InterstitialWrapperEventListener eventListener) {
        if (baseStaticaAdsWrapper != null) {
            baseStaticaAdsWrapper.setEventListener(eventListener);
        }
    }

    /**
     * A null argument returns every query to its fallback value.
     */
    public void setStaticInterstitialWrapperAd(BaseStaticaAdsWrapper baseStaticaAdsWrapper) {
        this.baseStaticaAdsWrapper = baseStaticaAdsWrapper;
    }

    public void show() {
        if (baseStaticaAdsWrapper != null) {
            baseStaticaAdsWrapper.show();
        }
    }

    public static class Builder {
        private Context context;
        private String unitId;
        private String adPositionId;
        public InterstitialWrapperAdOptions mAdOptions;

        public Builder(Context context, String unitId, String adPositionId) {
            this.context = context;
            this.unitId = unitId;
            this.adPositionId = adPositionId;
            // Defaults come from an empty options builder: a null strategy and a null cache list,
            // with the fixed timeouts and muting of InterstitialWrapperAdOptions.
            mAdOptions = new InterstitialWrapperAdOptions.Builder().build();
        }

        public InterstitialWrapperAd build() {
            return new InterstitialWrapperAd(context, new InterstitialAdAdapter(context, adPositionId, unitId, mAdOptions));
        }

        /**
         * Replaces the default options as a whole; it must be called before build, which passes
         * the current options to the adapter.
         */
        public Builder withInterstitialOptions(InterstitialWrapperAdOptions options) {
            mAdOptions = options;
            return this;
        }
    }
}
