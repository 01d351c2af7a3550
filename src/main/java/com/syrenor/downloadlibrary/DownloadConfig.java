/*
 * Supplies download settings with fallbacks. A static initializer picks the four broadcast action
 * names from BuildFlavor once, at class load. Each getter reads the current DownloadSettings from
 * the DownloadManager2 singleton, range-checks some fields and falls back to a built-in value when
 * no settings exist. Timeouts are returned in milliseconds, converted from the seconds stored in
 * the settings.
 */
package com.syrenor.downloadlibrary;

import android.content.Context;

public class DownloadConfig {

    /**
     * Set only by the static block; other classes build receiver intents from these names.
     */
    public static String actionWakeup;
    public static String actionOpen;
    public static String actionList;
    public static String actionHide;

    static {
        // A flavor other than 1 or 2 uses the com.syrenor action names.
        if (BuildFlavor.flavor == 1) {
            actionWakeup = "com.agxzgl.downloadlibrary.DOWNLOAD_WAKEUP";
            actionOpen = "com.agxzgl.downloadlibrary.DOWNLOAD_OPEN";
            actionList = "com.agxzgl.downloadlibrary.DOWNLOAD_LIST";
            actionHide = "com.agxzgl.downloadlibrary.DOWNLOAD_HIDE";
        } else if (BuildFlavor.flavor == 2) {
            actionWakeup = "com.agxznb.downloadlibrary.DOWNLOAD_WAKEUP";
            actionOpen = "com.agxznb.downloadlibrary.DOWNLOAD_OPEN";
            actionList = "com.agxznb.downloadlibrary.DOWNLOAD_LIST";
            actionHide = "com.agxznb.downloadlibrary.DOWNLOAD_HIDE";
        } else {
            actionWakeup = "com.syrenor.downloadlibrary.DOWNLOAD_WAKEUP";
            actionOpen = "com.syrenor.downloadlibrary.DOWNLOAD_OPEN";
            actionList = "com.syrenor.downloadlibrary.DOWNLOAD_LIST";
            actionHide = "com.syrenor.downloadlibrary.DOWNLOAD_HIDE";
        }
    }

    /**
     * Fallbacks for the getters below.
     */
    private static int defaultMaxConcurrent = 3;
    private static int defaultRetryDelay = 30;
    private static int defaultMaxRetries = 30;

    /**
     * Always returns the built-in 30; unlike the other getters it takes no context and never
     * consults settings.
     */
    static int getMaxRetries() {
        return defaultMaxRetries;
    }

    public static int getNetworkType(Context context) {
        DownloadSettings settings = DownloadManager2.getInstance(context).getSettings();
        // A value from 1 to 3 is accepted; other values fall back to 1.
        if (settings != null && settings.networkType > 0 && settings.networkType <= 3) {
            return settings.networkType;
        }
        return 1;
    }

    /**
     * Accepts 1 to 20 inclusive; anything else, such as 0 or 25, or missing settings, yields 3.
     */
    public static int getMaxConcurrent(Context context) {
        DownloadSettings settings = DownloadManager2.getInstance(context).getSettings();
        if (settings != null && settings.maxConcurrent <= 20 && settings.maxConcurrent > 0) {
            return settings.maxConcurrent;
        }
        return defaultMaxConcurrent;
    }

    /**
     * Converts seconds to milliseconds without a range check: readTimeoutSec 15 gives 15000, and 0
     * gives 0, which HttpURLConnection treats as no timeout. Without settings the result is 60000.
     */
    public static int getReadTimeout(Context context) {
        DownloadSettings settings = DownloadManager2.getInstance(context).getSettings();
        if (settings != null) {
            return settings.readTimeoutSec * 1000;
        }
        return 1000 * 60;
    }

    /**
     * Same conversion as the read timeout: connectTimeoutSec 10 gives 10000, and missing settings
     * give 60000.
     */
    public static int getConnectTimeout(Context context) {
        DownloadSettings settings = DownloadManager2.getInstance(context).getSettings();
        if (settings != null) {
            return settings.connectTimeoutSec * 1000;
        }
        return 1000 * 60;
    }

    /**
     * Returned unchecked, so zero or negative values reach callers; DownloadBroadcasts passes this
     * value to its sampler. Without settings it returns 10.
     */
    public static int getRetryLimit(Context context) {
        DownloadSettings settings = DownloadManager2.getInstance(context).getSettings();
        if (settings != null) {
            return settings.retryLimit;
        }
        return 10;
    }
}
