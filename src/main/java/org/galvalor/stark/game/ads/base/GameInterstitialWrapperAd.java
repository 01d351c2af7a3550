package org.galvalor.stark.game.ads.base;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.openapi.InterstitialWrapperAd;

/**
 * Game InterstitialAd wrapper
 */

public class GameInterstitialWrapperAd extends GameBaseWrapperAd {

    /**
     * Every accessor falls back to a neutral value while this is null: not loaded, not expired,
     * SingletonType NONE, empty strings and weight 0.
     */
    private InterstitialWrapperAd mInterstitialWrapperAd;

    private LoadType loadType;

    private StrategyType strategyType;


    /**
     * setInterstitialWrapperAd.
     * @param wrapperAd
     */
    public void setInterstitialWrapperAd(InterstitialWrapperAd wrapperAd) {
        this.mInterstitialWrapperAd = wrapperAd;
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
        return mInterstitialWrapperAd != null ? mInterstitialWrapperAd.isAdLoaded() : false;
    }


    /**
     * get loadType.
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
        return mInterstitialWrapperAd != null ? mInterstitialWrapperAd : null;
    }


    /**
     * show ad.
     */
    @Override
    public void show() {
        // show and destroy do nothing until an ad has been set.
        if (mInterstitialWrapperAd != null ) {

            mInterstitialWrapperAd.show();
        }
    }


    /**
     * get cache ad singletonType.
     * @return a {@link Singleton.SingletonType}
     */
    @Override
    public Singleton.SingletonType getSingletonType() {
        // NONE when empty, so BaseAdCache.compareSingleAdCost returns without replacing anything
        // for this wrapper.
        return mInterstitialWrapperAd != null ? mInterstitialWrapperAd.getSingletonType() : Singleton.SingletonType.NONE;
    }


    /**
     * the advertising source adv.
     * @return a {@link String}
     */
    @Override
    public String getSourceTag() {
        return mInterstitialWrapperAd != null ? mInterstitialWrapperAd.getSourceTag() : "";
    }


    /**
     * the ad placementId.
     * @return a {@link String}
     */
    @Override
    public String getPlacementId() {
        return mInterstitialWrapperAd != null ? mInterstitialWrapperAd.getPlacementId() : "";
    }


    /**
     * ad weight.
     * @return int
     */
    @Override
    public int getWeight() {
        // 0 when empty, which places the wrapper last in a cache list sorted by descending weight.
        return mInterstitialWrapperAd != null ? mInterstitialWrapperAd.getWeight() : 0;
    }


    /**
     * get className.
     * @return a {@link String}
     */
    @Override
    public String getSampleClassName() {
        return mInterstitialWrapperAd != null ? mInterstitialWrapperAd.getSampleClassName() : "";
    }


    /**
     * ad is expired.
     *
     * @return a boolean
     */
    @Override
    public boolean isExpired() {
        return mInterstitialWrapperAd != null? mInterstitialWrapperAd.isExpired() : false;
    }


    /**
     * destroy ad.
     */
    @Override
    public void destroy() {
        if(mInterstitialWrapperAd != null){
            mInterstitialWrapperAd.destroy();
        }
    }
}
