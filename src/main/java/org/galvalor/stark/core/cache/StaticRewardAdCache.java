package org.galvalor.stark.core.cache;

import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * Cache of reward results. CacheManager is the same cache under its older name, so late reward
 * fills cached there are found by the reward workers.
 */
public class StaticRewardAdCache extends AdCache<BaseStaticaAdsWrapper> {

    private static StaticRewardAdCache instance;

    protected StaticRewardAdCache() { }

    public synchronized static StaticRewardAdCache getInstance() {
        if (instance == null) {
            instance = new StaticRewardAdCache();
        }
        return instance;
    }
}
