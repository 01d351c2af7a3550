/*
 * Wires interstitial ads into the two-level loading scheme. createLoader returns a serial worker,
 * and that worker creates one parallel worker per strategy group. The parallel worker turns the
 * request-wide params plus one AdInfo into an InterstitialRequestParameter, and it reads and
 * writes results through the cache from AdCacheProvider.getInstance(). When a cached wrapper comes
 * back, toBaseWrapperAd moves its static interstitial onto the InterstitialAd given earlier
 * through setInterstitialAd, so that setter has to run before any conversion.
 */
package org.galvalor.stark.core.adapter;

import android.content.Context;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.cache.AdCache;
import org.galvalor.stark.core.cache.AdCacheProvider;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.core.strategy.model.AdInfo;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.InterstitialAd;
import org.galvalor.stark.openapi.InterstitialAdOptions;
import org.galvalor.stark.openapi.StarkAdType;

public class InterstitialAdLoader extends AdAdapter {
    /**
     * Public ad object that each converted result is attached to; the same instance is returned
     * for every conversion.
     */
    private InterstitialAd interstitialAd;

    public InterstitialAdLoader(Context context, String adPositionId, String unitId, InterstitialAdOptions options) {
        super(context, adPositionId, unitId, options);
    }

    /**
     * Requires setInterstitialAd to have been called first; each call overwrites the static ad on
     * that one object instead of building a new one.
     */
    public InterstitialAd toInterstitialAd(BaseStaticaAdsWrapper staticaAdsWrapper) {
        interstitialAd.setStaticInterstitialAd(staticaAdsWrapper.mStaticInterstitialAd);
        return interstitialAd;
    }

    @Override
    public BaseWrapperAd toBaseWrapperAd(BaseStaticaAdsWrapper staticaAdsWrapper) {
        return toInterstitialAd(staticaAdsWrapper);
    }

    @Override
    public SerialAdLoaderWorker createLoader(Context context, AdOptions options, AdLoadParams params) {
        // The cast assumes interstitial options; any other AdOptions subclass throws
        // ClassCastException here.
        return createInterstitialWorker(context, (InterstitialAdOptions) options, params);
    }

    public SerialAdLoaderWorker createInterstitialWorker(Context context, InterstitialAdOptions options, AdLoadParams params) {
        return new InterstitialSerialLoader(context, options, params);
    }

    @Override
    public void onParamsReady(AdLoadParams params) {
    }

    public void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    @Override
    public StarkAdType getAdType() {
        return StarkAdType.TYPE_INTERSTITIAL;
    }

    static class InterstitialSerialLoader extends SerialAdLoaderWorker<InterstitialAdOptions> {

        public InterstitialSerialLoader(Context context, InterstitialAdOptions options, AdLoadParams params) {
            super(context, options, params);
        }

        /**
         * The serial worker calls this once per strategy group, so each group gets a fresh
         * parallel loader with clean state.
         */
        @Override
        public ParallelAdLoaderWorker createWorker(Context context, AdLoadParams params, InterstitialAdOptions options) {
            return new InterstitialParallelLoader(context, options, params);
        }
    }

    static class InterstitialParallelLoader extends ParallelAdLoaderWorker<InterstitialAdOptions> {

        public InterstitialParallelLoader(Context context, InterstitialAdOptions options, AdLoadParams params) {
            super(context, options, params);
        }

        @Override
        public BaseAdParameter buildParameter(AdLoadParams params, AdInfo adInfo) {
            InterstitialRequestParameter interstitialRequestParameter = new InterstitialRequestParameter();
            interstitialRequestParameter.mAdPositionId = params.adPositionId;
            interstitialRequestParameter.mUnitId = params.unitId;
            interstitialRequestParameter.mSessionId = params.sessionId;
            interstitialRequestParameter.strategyId = params.strategyId;
            interstitialRequestParameter.mPolarisStrategyId = params.polarisStrategyId;
            interstitialRequestParameter.requestType = params.requestType;
            interstitialRequestParameter.shouldPrepareBanner = params.shouldPrepareBanner;
            interstitialRequestParameter.shouldPrepareIcon = params.shouldPrepareIcon;
            interstitialRequestParameter.mBestWaitingTime = params.bestWaitingTime;
            interstitialRequestParameter.mTimeout = params.timeout;
            interstitialRequestParameter.mRequestCount = params.requestCount;
            interstitialRequestParameter.mClassData = adInfo.getClassData();
            interstitialRequestParameter.mClassName = adInfo.getClassName();
            interstitialRequestParameter.echelonLevel = adInfo.getEchelonLevel();
            interstitialRequestParameter.indexInEchelon = adInfo.getIndexInEchelon();
            interstitialRequestParameter.mWeight = adInfo.getWeight();
            interstitialRequestParameter.sampleClassName = adInfo.getSampleClassName();

            // Because the type is set here, the worker's fallback to the AdInfo's own type never
            // applies to interstitial requests.
            interstitialRequestParameter.mStarkAdType = getParameterAdType();

            interstitialRequestParameter.clickTracking = adInfo.getClickTracking();
            interstitialRequestParameter.impressionTacking = adInfo.getImpressionTracking();
            interstitialRequestParameter.noFillingTacking = adInfo.getNoFillingTracking();

            // 广告源过期时间
            interstitialRequestParameter.mEexpireTime = StarkRemoteConfig.getSourceExpriedTime(adInfo.getSampleClassName());
            return interstitialRequestParameter;
        }

        @Override
        public AdCache<BaseStaticaAdsWrapper> getCache() {
            return AdCacheProvider.getInstance();
        }

        /**
         * buildParameter reads the type through this method, so overriding it changes mStarkAdType
         * on every built parameter.
         */
        public StarkAdType getParameterAdType() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }
    }
}
