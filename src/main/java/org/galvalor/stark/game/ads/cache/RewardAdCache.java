/*
 * Holds rewarded-video ads in one process-wide instance of the shared weighted cache, with high
 * and low capacity limits read from StarkAdCloudProp when the instance is created. isEnoughCache
 * checks a strategy's list size against its limit, and the pool-size methods count the high and
 * low lists.
 */
package org.galvalor.stark.game.ads.cache;

import java.util.ArrayList;

import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;

/**
 * RewardAdCache
 */
public class RewardAdCache extends BaseAdCache {

    private static final String TAG = "Stark.Game.RewardAdCache";
    private static final boolean DEBUG = false;
    private int HIGH_MAX_CACHE_AD_COUNT = 1;
    private int LOW_MAX_CACHE_AD_COUNT = 1;

    private static volatile RewardAdCache INSTANCE = null;

    /**
     * Constructor.
     */
    private RewardAdCache() {
        // Read once at construction, so an existing instance keeps these values.
        HIGH_MAX_CACHE_AD_COUNT = StarkAdCloudProp.getInstance().getRewardHighCachePoolCount();
        LOW_MAX_CACHE_AD_COUNT = StarkAdCloudProp.getInstance().getRewardLowCachePoolCount();
    }


    public static RewardAdCache getInstance() {
        if (INSTANCE == null) {
            // The lock taken is the InterstitialAdCache class, so first creation of either cache
            // uses the same monitor; the volatile INSTANCE keeps creation to one instance.
            synchronized (InterstitialAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RewardAdCache();
                }
            }
        }

        return INSTANCE;
    }

    @Override
    public boolean isEnoughCache(StrategyType strategyType) {
        boolean enough = false;
        ArrayList<GameBaseWrapperAd> gameBaseWrapperAdList = mAdsCacheMap.get(strategyType.name);
        // Only HIGH has its own limit; every other strategy, splash included, is measured against
        // the low limit.
        int maxCount = strategyType == StrategyType.HIGH ? HIGH_MAX_CACHE_AD_COUNT : LOW_MAX_CACHE_AD_COUNT;
        // A missing or empty list gives false; with a low limit of 3, a list of 3 gives true and a
        // list of 2 gives false.
        enough = (gameBaseWrapperAdList != null && !gameBaseWrapperAdList.isEmpty())? (gameBaseWrapperAdList.size() >= maxCount) : enough;
        return enough;
    }


    /**
     * getHighPoolSize
     * @return
     */
    @Override
    public int getHighPoolSize() {
        ArrayList<GameBaseWrapperAd> highAdsList = mAdsCacheMap.get(StrategyType.HIGH.name);
        return highAdsList != null && !highAdsList.isEmpty() ? highAdsList.size() : 0;
    }


    /**
     * getLowPoolSize
     * @return
     */
    @Override
    public int getLowPoolSize() {
        ArrayList<GameBaseWrapperAd> lowAdsList = mAdsCacheMap.get(StrategyType.LOW.name);
        return lowAdsList != null && !lowAdsList.isEmpty()? lowAdsList.size() : 0;
    }

    /**
     * @return size
     */
    @Override
    public int getSize() {
        // Sum of the high and low lists only; ads stored under any other strategy name are not
        // counted.
        return getHighPoolSize() + getLowPoolSize();
    }
}
