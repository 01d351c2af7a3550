package org.galvalor.stark.core.cache;

/**
 * Older name of StaticRewardAdCache; getInstance() returns that one instance.
 */
public class CacheManager extends StaticRewardAdCache {
    private CacheManager() { }
}
