package org.galvalor.stark.game.ads.base;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.openapi.RewardVideoAd;

/**
 * Game RewardVideoAd wrapper
 */

public class GameRewardWrapperAd extends GameBaseWrapperAd {


    /**
     * Every accessor falls back to a neutral value while this is null: not loaded, not expired,
     * SingletonType NONE, empty strings and weight 0.
     */
    private RewardVideoAd mRewardVideoAd;

    private LoadType loadType;

    private StrategyType strategyType;


    /**
     * setRewardVideoAd.
     * @param videoAd
     */
    public void setRewardVideoAd(RewardVideoAd videoAd) {
        this.mRewardVideoAd = videoAd;
    }


    /**
     * setLoadType.
     * @param type
     */
    public void setLoadType(LoadType type) {
        this.loadType = type;
    }


    /**
     * setStrategyType.
     * @param type
     */
    public void setStrategyType(StrategyType type) {
        this.strategyType = type;
    }


    @Override
    public boolean isAdLoaded() {
        // With no ad set this reports false, so BaseAdCache.isValidAd treats the wrapper as
        // invalid and the cache destroys and drops it.
        return mRewardVideoAd != null ? mRewardVideoAd.isAdLoaded() : false;
    }


    /**
     *  get loadType.
     * @return
     */
    @Override
    public LoadType getLoadType() {
        return loadType;
    }


    /**
     * get strategyType.
     * @return
     */
    @Override
    public StrategyType getStrategyType() {
        return strategyType;
    }

    /**
     * get ad.
     * @return
     */
    @Override
    public BaseWrapperAd getAd() {
        return mRewardVideoAd != null ? mRewardVideoAd : null;
    }


    /**
     * show ad.
     */
    @Override
    public void show() {
        // show and destroy do nothing until an ad has been set.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.show();
        }
    }


    /**
     * get cache ad singletonType.
     * @return a {@link Singleton.SingletonType}
     */
    @Override
    public Singleton.SingletonType getSingletonType() {
        // NONE when empty, so BaseAdCache.compareSingleAdCost skips replacement for this wrapper.
        return mRewardVideoAd != null ? mRewardVideoAd.getSingletonType() : Singleton.SingletonType.NONE;
    }


    /**
     * the advertising source adv.
     * @return a {@link String}
     */
    @Override
    public String getSourceTag() {
        return mRewardVideoAd != null ? mRewardVideoAd.getSourceTag() : "";
    }


    /**
     * the ad placementId.
     * @return a {@link String}
     */
    @Override
    public String getPlacementId() {
        return mRewardVideoAd != null ? mRewardVideoAd.getPlacementId() : "";
    }


    /**
     * ad weight.
     * @return int
     */
    @Override
    public int getWeight() {
        // 0 when empty, which places the wrapper last when the cache sorts by descending weight.
        return mRewardVideoAd != null ? mRewardVideoAd.getWeight() : 0;
    }


    /**
     * get className.
     * @return a {@link String}
     */
    @Override
    public String getSampleClassName() {
        return mRewardVideoAd != null ? mRewardVideoAd.getSampleClassName() : "";
    }



    @Override
    public boolean isExpired() {
        return mRewardVideoAd != null? mRewardVideoAd.isExpired() : false;
    }


    @Override
    public void destroy() {
        if(mRewardVideoAd != null){
            mRewardVideoAd.destroy();
        }
    }


}
