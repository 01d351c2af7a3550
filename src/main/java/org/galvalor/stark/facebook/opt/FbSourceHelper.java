/*
 * Throttles Facebook source loads with two stored timestamps: the last load, and the last time
 * loading was reported as too frequent. The setters write the current time to both StarkSharedpref
 * and a static cache. The checks read the cache and fall back to preferences while the cache is 0.
 * Limits come in seconds from an injected IFbSourceConfig. With no config set, or a limit of 0 or
 * less, the checks return true.
 */
package org.galvalor.stark.facebook.opt;

import org.galvalor.stark.common.StarkSharedpref;

public class FbSourceHelper {

    private static final String TAG = "Stark.FbSourceHelper";
    private static final boolean DEBUG = false;

    private static final String KEY_SP_FB_SOURCE_LAST_LOAD_TIME = "sp_fb_last_load_time";
    private static final String KEY_SP_FB_SOURCE_LOADED_TOO_FREQUENTLY_TIME = "sp_fb_loaded_too_frequently";

    private static IFbSourceConfig sFbSourceConfig;

    private static long sLastLoadTime = 0;
    private static long slastLoadedTooFrequentlyTime = 0;

    /**
     * Returns false while fewer than the configured seconds have passed since the last load. For
     * example, a 30 s limit becomes 30000 ms, so a load 10000 ms ago gives false. A load time
     * never recorded (0) gives true.
     */
    public static boolean isOverLoadIntervalLimit() {
        if (sFbSourceConfig != null) {
            long intervalLimit = sFbSourceConfig.getLoadIntervalLimitTime() * 1000;
            if (intervalLimit > 0) {
                long lastLoadTime = sLastLoadTime;
                if (lastLoadTime == 0) {
                    lastLoadTime = StarkSharedpref.getLong(KEY_SP_FB_SOURCE_LAST_LOAD_TIME, 0);
                    sLastLoadTime = lastLoadTime;
                }

                if (System.currentTimeMillis() - lastLoadTime < intervalLimit) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Follows the same rule as isOverLoadIntervalLimit, measured from the last
     * setLoadedTooFrequently call.
     */
    public static boolean isOverTooFrequentProtection() {
        if (sFbSourceConfig != null) {
            long protectionTime = sFbSourceConfig.getTooFrequentProtectionTime() * 1000;
            if (protectionTime > 0) {
                long lastTooFrequentlyTime = slastLoadedTooFrequentlyTime;
                if (lastTooFrequentlyTime == 0) {
                    lastTooFrequentlyTime = StarkSharedpref.getLong(KEY_SP_FB_SOURCE_LOADED_TOO_FREQUENTLY_TIME, 0);
                    slastLoadedTooFrequentlyTime = lastTooFrequentlyTime;
                }
                if (System.currentTimeMillis() - lastTooFrequentlyTime < protectionTime) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void setLoadedTooFrequently() {
        long currentTimeMillis = System.currentTimeMillis();
        StarkSharedpref.setLong(KEY_SP_FB_SOURCE_LOADED_TOO_FREQUENTLY_TIME, currentTimeMillis);
        slastLoadedTooFrequentlyTime = currentTimeMillis;
    }

    public static void setSourceLoadTime() {
        long currentTimeMillis = System.currentTimeMillis();
        StarkSharedpref.setLong(KEY_SP_FB_SOURCE_LAST_LOAD_TIME, currentTimeMillis);
        sLastLoadTime = currentTimeMillis;
    }

    /**
     * Until this is called, both checks return true.
     */
    public static void setsFbSourceConfig(IFbSourceConfig sFbSourceConfig) {
        FbSourceHelper.sFbSourceConfig = sFbSourceConfig;
    }

    public interface IFbSourceConfig {
        /**
         * 获取请求间隔限制时间 单位s
         */
        long getLoadIntervalLimitTime();

        /**
         * 获取加载过于频繁后的保护时间 单位s
         */
        long getTooFrequentProtectionTime();
    }
}
