/*
 * Provides one lazily created, shared AdCache for BaseStaticaAdsWrapper ads; getInstance is
 * synchronized, so concurrent first calls still create a single instance.
 */
package org.galvalor.stark.core.cache;

import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * 静态广告缓存类
 */
public class StaticAdCache extends AdCache<BaseStaticaAdsWrapper> {

    private static StaticAdCache instance;

    private StaticAdCache() { }

    /**
     * StaticAdCache单例模式
     * @return
     */
    public synchronized static StaticAdCache getInstance() {
        if (instance == null) {
            instance = new StaticAdCache();
        }

        return instance;
    }

}
