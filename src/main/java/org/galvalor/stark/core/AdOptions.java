package org.galvalor.stark.core;

import java.util.List;

/**
 * Load options of one ad position. Zero times mean "use the remote config value".
 */
public interface AdOptions {
    long getBestWaitingTime();

    String getDefaultStrategy();

    List<SingleAdsInfo> getGameAdCacheType();

    long getSourceTimeout();

    boolean isMuted();
}
