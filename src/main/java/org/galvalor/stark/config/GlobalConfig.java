/*
 * Reads typed settings from the config named REMOTE_CONFIG_NAME through BaseConfig's getInt,
 * getLong and get, each with a fallback default. Per-position settings are keyed by the pid
 * followed by a suffix. A single instance is created lazily with double-checked locking, and
 * reload swaps in a fresh one so later getInstance calls read new values. Several getters also
 * replace non-positive values with their default.
 */
package org.galvalor.stark.config;

import android.content.Context;
import android.text.TextUtils;

import unnamed.BaseConfig;

public class GlobalConfig extends BaseConfig {

    public static final String TAG = "GlobalConfig";

    public static final String REMOTE_CONFIG_NAME = "stark_global.prop";
    public static final boolean DEBUG = false;
    private static final String CONFIG_IS_SOURCE_STRATEGY_ON = "is.s.on";

    //高级策略加载的超时时间
    private static final String CONFIG_AD_OUT_MS = "ad.s.out.ms";

    //最佳ad等待时间
    private static final String CONFIG_AD_BEST_WAIT_TIME = ".bst.t.second";

    // 广告过期时间
    private static final String CONFIG_AD_EXPIRED_MINUTES = ".expired.t.minutes";

    //source超时时间
    private static final String CONFIG_SOURCE_REQUEST_TIME_OUT = ".source.t.second";

    //Offer收集-开关
    private static final String CONFIG_OFFER_COLLECT_ENABLE = "offer.c.e";

    //Offer收集-地址（Url Base）
    private static final String CONFIG_OFFER_COLLECT_URL = "offer.c.url";

    //Offer上报时间间隔: 单位：分钟。 eg: 60
    private static final String CONFIG_OFFER_U_INTERVAL = "offer.c.u.interval.m";

    //Offer上报Count
    private static final String CONFIG_OFFER_U_COUNT = "offer.c.u.count";



    public static final String DEFAULT_ID= "test_001";//无解析配置时default的id

    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance, including
     * one swapped in by reload.
     */
    private static volatile GlobalConfig INSTANCE ;

    private GlobalConfig(Context context) {
        super(context, REMOTE_CONFIG_NAME);
    }

    public static GlobalConfig getInstance(Context context) {
        if(INSTANCE == null){
            synchronized (GlobalConfig.class){
                if(INSTANCE == null){

                    // The application context is kept so the singleton holds no activity; only the
                    // first caller's context is ever used.
                    INSTANCE = new GlobalConfig(context.getApplicationContext());
                }
            }
        }
        return  INSTANCE;
    }

    public static void reload(Context context){
        synchronized (GlobalConfig.class){
            // Replaces the instance unconditionally; anyone still holding the old reference keeps
            // reading old values.
            INSTANCE = new GlobalConfig(context.getApplicationContext());
        }
    }

    public boolean isAdvancedStrategyOn() {
        // A missing key counts as on, and any positive value turns the strategy on.
        int isOn = getInt(CONFIG_IS_SOURCE_STRATEGY_ON, 1);
        return isOn > 0;
    }

    /**
     * The key is the pid itself. A missing entry (-1) opens every position except DEFAULT_ID, 0
     * closes it, 1 opens it, and any other value closes it; for example, an unconfigured "abc" is
     * open while an unconfigured "test_001" is closed.
     */
    public boolean isPositionOpen(String pid) {
        int isOpen = getInt(pid, -1);
        boolean result = true;
        switch (isOpen){
            case -1:
                if(TextUtils.equals(DEFAULT_ID,pid)){
                    result = false;
                }
                break;
            case 0:
                result = false;
                break;
            case 1:
                result = true;
                break;
            default:
                result = false;
        }
        return result;

    }

    public long getBestWaitingTimeSecond(String pid) {
        // Given pid "p1", the key is "p1.bst.t.second"; zero or negative values fall back to 15
        // seconds.
        long result = getLong(pid + CONFIG_AD_BEST_WAIT_TIME, 15);
        if (result > 0) {
            return result;
        } else {
            return 15;
        }
    }

    public long getSourceExpriedTimeMinute(String pid) {
        // Minutes per position; zero or negative values fall back to 45.
        long result = getLong(pid + CONFIG_AD_EXPIRED_MINUTES, 45);
        if (result > 0) {
            return result;
        } else {
            return 45;
        }
    }

    public long getSourceRequestTimeoutSecond(String pid) {
        // Seconds per position; zero or negative values fall back to 30.
        long result = getLong(pid + CONFIG_SOURCE_REQUEST_TIME_OUT, 30);
        if (result > 0) {
            return result;
        } else {
            return 30;
        }
    }

    public String getOfferCollectURL() {
        // Default is ""
        return get(CONFIG_OFFER_COLLECT_URL, "");
    }

    public boolean isOfferCollectEnable() {
        int enable = getInt(CONFIG_OFFER_COLLECT_ENABLE, 1);
        // Only exactly 1 enables collection, but a missing key also counts as enabled.
        return enable == 1;
    }

    /**
     * No range check is made, so a zero or negative value is returned as stored.
     */
    public int getOfferCollectUploadIntervalMinutes() {
        // Default is 1 hour
        return getInt(CONFIG_OFFER_U_INTERVAL, 60);
    }

    public int getOfferCollectUploadCount() {
        // Default is 10
        return getInt(CONFIG_OFFER_U_COUNT, 10);
    }

    public int getAdStrategyTimeoutMs(){
        // Negative values fall back to 3000, but 0 is kept as configured.
        int value = getInt(CONFIG_AD_OUT_MS, 3000);
        //错误配置处理
        if(value < 0){
            value = 3000;
        }
        return value;
    }

}
