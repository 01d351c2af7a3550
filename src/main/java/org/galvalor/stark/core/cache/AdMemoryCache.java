package org.galvalor.stark.core.cache;

/**
 * The same cache as org.galvalor.stark.core.memory.AdMemoryCache, under the name StarkSDK imports.
 */
public class AdMemoryCache extends org.galvalor.stark.core.memory.AdMemoryCache {
    private AdMemoryCache() { }
}
