package org.galvalor.stark.core;

import org.galvalor.stark.common.Singleton;

/**
 * An ad already cached or held by the game, so that singleton networks are not requested twice.
 */
public class SingleAdsInfo {
    public String sampleClassName;
    public int cost;
    public String placementId;
    public Singleton.SingletonType singletonType;
}
