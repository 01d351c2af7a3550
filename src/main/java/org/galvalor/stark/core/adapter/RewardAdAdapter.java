/*
 * Fits rewarded video ads into the shared BaseAdapter loading flow with no extra image step, so
 * loaded ads go straight through the base handling. createLoader returns a serial loader whose
 * parallel workers build a RewardRequestParameter per AdInfo and draw from the static reward
 * cache. Each loaded wrapper's reward ad is placed into the single RewardVideoAd given to
 * setRewardVideoAd, so that setter must run before the first createAd.
 */
package org.galvalor.stark.core.adapter;

import android.content.Context;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.strategy.model.AdInfo;
import org.galvalor.stark.core.cache.AdCache;
import org.galvalor.stark.core.cache.StaticRewardAdCache;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.RewardAdOptions;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.StarkAdType;

public class RewardAdAdapter extends BaseAdapter {

    /**
     * Caller-owned ad object that every createAd call refills and returns; it stays null until
     * setRewardVideoAd runs.
     */
    private RewardVideoAd rewardVideoAd;

    public RewardAdAdapter(Context context, String adPositionId, String unitId, RewardAdOptions adOptions) {
        super(context, adPositionId, unitId, adOptions);
    }

    @Override
    public BaseWrapperAd createAd(BaseStaticaAdsWrapper adsWrapper) {
        return wrapRewardAd(adsWrapper);
    }

    @Override
    public SerialAdLoaderWorker createLoader(Context context, AdOptions adOptions, AdLoadParams loadParams) {
        return createLoader(context, (RewardAdOptions) adOptions, loadParams);
    }

    public SerialAdLoaderWorker createLoader(Context context, RewardAdOptions adOptions, AdLoadParams loadParams) {
        return new RewardAdLoaderFactory(context, adOptions, loadParams);
    }

    @Override
    public void applyOptions(AdLoadParams loadParams) {
        //do nothing currently
    }

    public void setRewardVideoAd(RewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    /**
     * Only the wrapper's reward part is used; each call overwrites the reward ad held by the
     * shared instance.
     */
    public RewardVideoAd wrapRewardAd(BaseStaticaAdsWrapper adsWrapper) {
        rewardVideoAd.setBaseStaticRewardAd(adsWrapper.mStaticRewardVideoAd);
        return rewardVideoAd;
    }

    @Override
    public StarkAdType getAdType() {
        return StarkAdType.TYPE_REWARD;
    }

    /**
     * Serial loader whose only reward-specific role is creating a RewardRequestBuilder for each
     * parallel worker.
     */
    static class RewardAdLoaderFactory extends SerialAdLoaderWorker<RewardAdOptions> {
        public RewardAdLoaderFactory(Context context, RewardAdOptions adOptions, AdLoadParams loadParams) {
            super(context, adOptions, loadParams);
        }

        @Override
        public ParallelAdLoaderWorker createWorker(Context context, AdLoadParams loadParams, RewardAdOptions adOptions) {
            return new RewardRequestBuilder(context, adOptions, loadParams);
        }
    }

    static class RewardRequestBuilder extends ParallelAdLoaderWorker<RewardAdOptions> {
        public RewardRequestBuilder(Context context, RewardAdOptions adOptions, AdLoadParams loadParams) {
            super(context, adOptions, loadParams);
        }

        @Override
        public BaseAdParameter buildParameter(AdLoadParams loadParams, AdInfo adInfo) {
            RewardRequestParameter requestParameter = new RewardRequestParameter();
            requestParameter.mAdPositionId = loadParams.adPositionId;
            requestParameter.mUnitId = loadParams.unitId;
            requestParameter.mSessionId = loadParams.sessionId;
            requestParameter.strategyId = loadParams.strategyId;
            requestParameter.mPolarisStrategyId = loadParams.polarisStrategyId;

            requestParameter.requestType = loadParams.requestType;
            requestParameter.shouldPrepareBanner = loadParams.shouldPrepareBanner;
            requestParameter.shouldPrepareIcon = loadParams.shouldPrepareIcon;

            requestParameter.mBestWaitingTime = loadParams.bestWaitingTime;
            requestParameter.mTimeout = loadParams.timeout;
            requestParameter.mRequestCount = loadParams.requestCount;

            requestParameter.mClassData = adInfo.getClassData();
            requestParameter.mClassName = adInfo.getClassName();
            requestParameter.echelonLevel = adInfo.getEchelonLevel();
            requestParameter.indexInEchelon = adInfo.getIndexInEchelon();
            requestParameter.mWeight = adInfo.getWeight();
            requestParameter.sampleClassName = adInfo.getSampleClassName();
            // TYPE_REWARD here matches the adapter's own getAdType.
            requestParameter.mStarkAdType = getAdType();
            requestParameter.clickTracking = adInfo.getClickTracking();
            requestParameter.impressionTacking = adInfo.getImpressionTracking();
            requestParameter.noFillingTacking = adInfo.getNoFillingTracking();
            // Expiry time is looked up per sample class name from remote config.
            requestParameter.mEexpireTime = StarkRemoteConfig.getSourceExpriedTime(adInfo.getSampleClassName());
            return requestParameter;
        }

        @Override
        public AdCache<BaseStaticaAdsWrapper> getCache() {
            return StaticRewardAdCache.getInstance();
        }

        public StarkAdType getAdType() {
            return StarkAdType.TYPE_REWARD;
        }
    }
}
