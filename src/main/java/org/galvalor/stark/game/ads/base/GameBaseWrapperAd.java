package org.galvalor.stark.game.ads.base;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.StrategyType;

/**
 * Game AD base wrapper
 */

public abstract class GameBaseWrapperAd {

    /**
     * ad is loaded.
     * @return boolean
     */
    public abstract boolean isAdLoaded();

    /**
     * Get loadType.
     * @return loadType
     */
    public abstract LoadType getLoadType();

    /**
     * Get strategyType.
     * @return strategyType  high/low/splash
     */
    public abstract StrategyType getStrategyType();

    /**
     * Get ad wrapper .
     *
     * @return a {@link BaseWrapperAd}
     */
    public abstract BaseWrapperAd getAd();

    /**
     * show ad.
     */
    public abstract void show();


    /**
     * singleton type of the ad.
     * @return a {@link Singleton.SingletonType}
     */
    public abstract Singleton.SingletonType getSingletonType();

    /**
     * the advertising source adv.
     * @return a {@link String}
     */
    public abstract String getSourceTag();

    /**
     * the ad's placementId.
     * @return a {@link String}
     */
    public abstract String getPlacementId();

    /**
     * ad weight.
     * @return int
     */
    public abstract int getWeight();

    /**
     * get className.
     * @return a {@link String}
     */
    public abstract String getSampleClassName();

    /**
     * ad is expired.
     *
     * @return a boolean
     */
    public abstract boolean isExpired();


    /**
     * destroy ad.
     */
    public abstract void destroy();
}
