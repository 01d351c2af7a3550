package org.galvalor.stark.core;

/**
 * State shared by every loaded ad: its request parameter, timing, weight and ids, read by the
 * caches and the events.
 */
public abstract class BaseAd<P extends BaseAdParameter> {
    public P mBaseAdParameter;
    public long mExpireTime;
    public long mTimestamp;
    public String SessionId;
    public String sampleClassName;
    public int weight;
    public String sourceTag;
    public String mAdId;

    public int getWeight() {
        return weight;
    }

    public abstract boolean isValidAd();

    public abstract boolean isExpired();
}
