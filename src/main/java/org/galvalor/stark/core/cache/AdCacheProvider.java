package org.galvalor.stark.core.cache;

/**
 * Older name of StaticInterstitialAdCache; getInstance() returns that one instance.
 */
public class AdCacheProvider extends StaticInterstitialAdCache {
    private AdCacheProvider() { }
}
