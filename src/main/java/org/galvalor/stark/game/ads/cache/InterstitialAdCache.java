/*
 * Holds interstitial ads in one process-wide instance of the shared weighted cache, with high and
 * low capacity limits read from StarkAdCloudProp when the instance is first created. isEnoughCache
 * compares a strategy's list size with its limit, and the pool-size methods report how many ads
 * the high and low lists hold.
 */
package org.galvalor.stark.game.ads.cache;

import java.util.ArrayList;

import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;

/**
 * InterstitialAdCache
 */
public class InterstitialAdCache extends BaseAdCache {

    private static final String TAG = "Stark.Game.InterstitialAdCache";
    private static final boolean DEBUG = false;
    private int HIGH_MAX_CACHE_AD_COUNT = 1;
    private int LOW_MAX_CACHE_AD_COUNT = 1;

    /**
     * Splash keeps its default of 1; the constructor sets only the high and low limits.
     */
    private int SPLASH_MAX_CACHE_AD_COUNT = 1;

    private static volatile InterstitialAdCache INSTANCE = null;

    /**
     * Constructor.
     */
    private InterstitialAdCache() {
        // The limits are read once here, so later changes to the cloud properties do not reach an
        // existing instance.
        HIGH_MAX_CACHE_AD_COUNT = StarkAdCloudProp.getInstance().getInterstitialHighCachePoolCount();
        LOW_MAX_CACHE_AD_COUNT = StarkAdCloudProp.getInstance().getInterstitialLowCachePoolCount();
    }


    /**
     * Double-checked locking on the volatile INSTANCE, so the constructor runs at most once across
     * threads.
     */
    public static InterstitialAdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (InterstitialAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InterstitialAdCache();
                }
            }
        }

        return INSTANCE;
    }

    @Override
    public boolean isEnoughCache(StrategyType strategyType) {
        boolean enough = false;
        ArrayList<GameBaseWrapperAd> gameBaseWrapperAdList = mAdsCacheMap.get(strategyType.name);
        // HIGH and LOW use their own limits; any other strategy, such as splash, uses the splash
        // limit.
        int maxCount = strategyType == StrategyType.HIGH? HIGH_MAX_CACHE_AD_COUNT : (strategyType == StrategyType.LOW? LOW_MAX_CACHE_AD_COUNT: SPLASH_MAX_CACHE_AD_COUNT);
        // A missing or empty list is never enough, even with a limit of 0; otherwise, with a high
        // limit of 2, two cached ads give true and one gives false.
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
        return lowAdsList != null && !lowAdsList.isEmpty() ? lowAdsList.size() : 0;
    }

    /**
     * @return size
     */
    @Override
    public int getSize() {
        // Ads stored under the splash strategy are not counted.
        return getHighPoolSize() + getLowPoolSize();
    }
}
