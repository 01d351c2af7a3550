/*
 * Static facade over GlobalConfig that resolves the singleton with the StarkGlobalParameter
 * context on every call, so values swapped in by a reload are picked up. Per-position durations
 * are converted from seconds or minutes into milliseconds. asyncLoadConfig and reload build the
 * config on a Bolts background task. That task is not returned, so callers cannot wait for it or
 * see its failures.
 */
package org.galvalor.stark.config;

import android.text.TextUtils;

import bolts.Task;

import java.util.concurrent.Callable;

import org.galvalor.stark.core.StarkGlobalParameter;

public class StarkRemoteConfig {

    private static final String TAG = "Stark.StarkRemoteConfig";
    private static final boolean DEBUG = false;

    public static void asyncLoadConfig() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                // Only forces creation of the singleton; if it already exists, nothing is reread.
                loadConfig();
                return null;
            }
        }).makeVoid();
    }

    public static void loadConfig() {
        GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());

    }

    public static void reload(String fileName) {
        // Only a change to REMOTE_CONFIG_NAME triggers a reload; any other file name is ignored.
        if (TextUtils.equals(GlobalConfig.REMOTE_CONFIG_NAME, fileName)) {
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() {
                    GlobalConfig.reload(StarkGlobalParameter.getStarkContext());
                    return null;
                }
            }).makeVoid();
        }

    }

    public static boolean isAdvancedStrategyOn() {
        return GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext()).isAdvancedStrategyOn();
    }

    public static int getAdStrategyTimeoutMs() {
        return GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext()).getAdStrategyTimeoutMs();
    }

    public static boolean isOfferCollectEnable() {
        return GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext()).isOfferCollectEnable();
    }

    public static String getOfferCollectURL() {
        return GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext()).getOfferCollectURL();
    }

    public static int getOfferCollectUploadIntervalMinutes() {
        return GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext()).getOfferCollectUploadIntervalMinutes();
    }

    public static int getOfferCollectUploadCount() {
        return GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext()).getOfferCollectUploadCount();
    }

    public static long getBestWaitingTimeSecond(String pid) {
        long result = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext()).getBestWaitingTimeSecond(pid);
        // Seconds to milliseconds; the default 15 seconds becomes 15000.
        result *= 1000;
        return result;
    }

    public static long getSourceExpriedTime(String pid) {
        long result = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext()).getSourceExpriedTimeMinute(pid);
        // Minutes to milliseconds; the default 45 minutes becomes 45 × 60000 = 2,700,000 ms.
        result *= 60 * 1000;
        return result;
    }


    public static long getSourceRequestTimeout(String pid) {
        long result = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext()).getSourceRequestTimeoutSecond(pid);
        // Seconds to milliseconds; the default 30 seconds becomes 30000.
        result *= 1000;
        return result;
    }

}
