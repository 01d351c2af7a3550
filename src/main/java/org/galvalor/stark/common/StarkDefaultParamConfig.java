/*
 * Default timings in milliseconds: waits of 5 s, 15 s and 10 s, plus expiries of 60 and 45
 * minutes.
 */
package org.galvalor.stark.common;

public class StarkDefaultParamConfig {
    public static final long DEFAULT_BEST_WAITING_TIME = 5 * 1000;
    public static final long DEFAULT_AD_NETWORK_TIMEOUT_TIME = 1000 * 15;
    public static final long DEFAULT_PREPARE_IMAGE_TIMEOUT_TIME = 10000;
    public static final long DEFAULT_EXPIRE_TIME = 60 * 60 * 1000;
    public static final long DEFAULT_FB_EXPIRE_TIME = 45 * 60 * 1000;
}
