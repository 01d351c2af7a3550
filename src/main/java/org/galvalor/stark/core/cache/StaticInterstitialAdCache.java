package org.galvalor.stark.core.cache;

import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * Cache of interstitial wrapper results. AdCacheProvider is the same cache under its older name,
 * so late fills cached there are found by the interstitial workers.
 */
public class StaticInterstitialAdCache extends AdCache<BaseStaticaAdsWrapper> {

    private static StaticInterstitialAdCache instance;

    protected StaticInterstitialAdCache() { }

    public synchronized static StaticInterstitialAdCache getInstance() {
        if (instance == null) {
            instance = new StaticInterstitialAdCache();
        }
        return instance;
    }
}
