package org.galvalor.stark.core.adapter;

import org.galvalor.stark.openapi.NativeAdOptions;

/**
 * One instance is shared by the serial loader and every parallel worker it creates. The serial
 * loader rewrites level, requestType and the ids in place.
 */
public class AdLoadParams {
    public String adPositionId;
    public String unitId;
    public String sessionId;
    public String strategyId;
    public String polarisStrategyId;
    public String extra;
    /**
     * 0, 1 or 2 as set by updateStrategyType; any value above 0 arms the group timeout.
     */
    public int requestType;
    public int level;
    /**
     * Whether an icon should be prepared for the loaded ads.
     */
    public boolean shouldPrepareIcon;

    /**
     * Whether a banner image should be prepared for the loaded ads.
     */
    public boolean shouldPrepareBanner;
    public boolean flag;
    public boolean muted;
    public long timeout;
    /**
     * Delay in milliseconds before a group gives up waiting and finishes with the cache.
     */
    public long bestWaitingTime;
    // 请求广告数量
    public int requestCount = 1;
    public NativeAdOptions.NativeAdStyle style;
    public NativeAdOptions.NativeAdContainerType containerType;
}
