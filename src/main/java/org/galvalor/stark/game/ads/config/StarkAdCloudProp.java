/*
 * Read-only view of ad settings delivered through CloudCache: master and per-format switches,
 * strategy strings, cache pool sizes, position ids, retry settings and splash timing. The class
 * keeps no state beyond its singleton, so every getter does a fresh CloudCache lookup with a
 * hard-coded default, and a changed cloud value takes effect on the next call. Most position ids
 * fall back to a value from AppkeyUtils.getMetaData when the cloud has none, and a few come only
 * from that call. AdParamUnit reaches it through StrategyType-mapped getters, and
 * LoadRetryStrategy through integer adType codes.
 */
package org.galvalor.stark.game.ads.config;

import org.cloud.library.CloudCache;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.utils.AppkeyUtils;

public class StarkAdCloudProp {

    private static final boolean DEBUG = false;
    private static final String TAG = "";

    private volatile static StarkAdCloudProp mInstance;

    /**
     * Double-checked locking on the volatile field creates the instance once, even under
     * concurrent calls.
     */
    public static StarkAdCloudProp getInstance() {
        if (mInstance == null) {
            synchronized (StarkAdCloudProp.class) {
                if (mInstance == null) {
                    mInstance = new StarkAdCloudProp();
                }
            }
        }

        return mInstance;
    }

    /**
     * Metadata names passed to AppkeyUtils.getMetaData, either as cloud fallbacks or, for the
     * splash and MoPub ids, as the only source.
     */
    private static final String STARK_INTERSTITIAL_HIGH_AD_POSITION_ID = "";
    private static final String STARK_SPLASH_INTERSTITIAL_AD_POSITION_ID = "";
    private static final String STARK_NATIVE_AD_POSITION_ID = "";
    private static final String STARK_BANNER_AD_POSITION_ID = "";

    private static final String MOPUB_INTERSTITIAL_UNIT_ID = "";
    private static final String MOPUB_REWARD_UNIT_ID = "";

    //------------stark自己平台激励视频positionId
    // 高优先
    private static final String STARK_REWARD_HIGH_AD_POSITION_ID = "";
    // 低优先
    private static final String STARK_REWARD_LOW_AD_POSITION_ID = "";

    private static final String STARK_INTERSTITIAL_LOW_AD_POSITION_ID = "";

    /**
     * Cloud keys, each read through CloudCache with the default given in its getter.
     */
    public static final String TRADE_GAME_AD_MASTER_ENABLE = "";
    public static final String TRADE_GAME_AD_LOGGER_ENABLE = "";
    public static final String TRADE_GAME_AD_SELECT_SDK_STRATEGY = "";



    public static final String TRADE_GAME_AD_LOOP_LOAD_INTERVAL_TIME = "";
    public static final String TRADE_GAME_SPLASH_AD_DELAY_SHOW_SEC = "";
    public static final String TRADE_GAME_SPLASH_AD_NEW_PRO_COUNT = "";
    public static final String TRADE_GAME_AD_FACEBOOK_LOAD_INTERVAL_SEC = "";
    public static final String TRADE_GAME_AD_FACEBOOK_LOAD_TOO_FREQUENTLY_PROTECTION_SEC = "";
    public static final String TRADE_GAME_AD_ADMOB_LOAD_INTERVAL_SEC = "";


    //----------strategy
    public static final String TRADE_GAME_AD_INTERSTITIAL_HIGH_STRATEGY = "" ;
    public static final String TRADE_GAME_AD_INTERSTITIAL_LOW_STRATEGY = "";
    public static final String TRADE_GAME_AD_REWARD_HIGH_STRATEGY = "";
    public static final String TRADE_GAME_AD_REWARD_LOW_STRATEGY = "";
    public static final String TRADE_GAME_AD_NATIVE_STRATEGY = "";
    public static final String TRADE_GAME_AD_BANNER_STRATEGY = "";


    //---------Enable
    public static final String TRADE_GAME_AD_INTERSTITIAL_ENABLE = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_HIGH_ENABLE = "";
    public static final String TRADE_GAME_AD_REWARD_ENABLE = "";
    public static final String TRADE_GAME_AD_REWARD_HIGH_ENABLE = "";
    public static final String TRADE_GAME_AD_NATIVE_ENABLE = "";
    public static final String TRADE_GAME_AD_BANNER_ENABLE = "";

    //-----------cache pool count
    public static final String TRADE_GAME_AD_INTERSTITIAL_HIGH_CACHE_POOL_COUNT = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_LOW_CACHE_POOL_COUNT = "";
    public static final String TRADE_GAME_AD_REWARD_LOW_CACHE_POOL_COUNT = "";
    public static final String TRADE_GAME_AD_REWARD_HIGH_CACHE_POOL_COUNT = "";
    public static final String TRADE_GAME_AD_BANNER_CACHE_POOL_COUNT = "";
    public static final String TRADE_GAME_AD_NATIVE_CACHE_POOL_COUNT = "";

    public static final String TRADE_GAME_AD_INTERSTITIAL_HIGH_ADPOSITIONID = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_LOW_ADPOSITIONID = "";
    public static final String TRADE_GAME_AD_REWARD_HIGH_ADPOSITIONID = "";
    public static final String TRADE_GAME_AD_REWARD_LOW_ADPOSITIONID = "";
    public static final String TRADE_GAME_AD_NATIVE_ADPOSITIONID = "";
    public static final String TRADE_GAME_AD_BANNER_ADPOSITIONID = "";

    /**
     * Per-tier retry switches and interval lists, consumed by LoadRetryStrategy through
     * isRetryAdEnable and getRetryOnceInterval.
     */
    public static final String TRADE_GAME_AD_REWARD_RETRY_HIGH_ENABLE = "";
    public static final String TRADE_GAME_AD_REWARD_RETRY_HIGH_LOAD_INTERVAL_MIN = "";

    public static final String TRADE_GAME_AD_REWARD_RETRY_LOW_ENABLE = "";
    public static final String TRADE_GAME_AD_REWARD_RETRY_LOW_LOAD_INTERVAL_MIN = "";

    public static final String TRADE_GAME_AD_INTERSTITIAL_RETRY_HIGH_ENABLE = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_RETRY_HIGH_LOAD_INTERVAL_MIN = "";

    public static final String TRADE_GAME_AD_INTERSTITIAL_RETRY_LOW_ENABLE = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_RETRY_LOW_LOAD_INTERVAL_MIN = "";

    /**
     * Enable flags treat exactly 1 as on and any other stored value as off. An absent key defaults
     * to 1, so every format is on until the cloud says otherwise.
     */
    public boolean isGameAdEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_MASTER_ENABLE, 1) == 1 ? true : false;
    }

    public boolean isAdLoggerEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_LOGGER_ENABLE, 1) == 1 ? true : false;
    }

    /**
     * The stored number is returned as it is, default 2, with no range check here.
     */
    public int getSelectSDKStratergy() {
        return CloudCache.getInt(TRADE_GAME_AD_SELECT_SDK_STRATEGY, 2);
    }

    public boolean isInterstitialAdEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_INTERSTITIAL_ENABLE, 1) == 1 ? true : false;
    }

    public boolean isInterstitialHighAdEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_INTERSTITIAL_HIGH_ENABLE, 1) == 1 ? true : false;
    }

    public boolean isRewardAdEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_REWARD_ENABLE, 1) == 1 ? true : false;
    }

    public boolean isRewardHighAdEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_REWARD_HIGH_ENABLE, 1) == 1 ? true : false;
    }

    public boolean isNativeAdEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_NATIVE_ENABLE, 1) == 1 ? true : false;
    }

    public boolean isBannerAdEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_BANNER_ENABLE, 1) == 1 ? true : false;
    }

    /**
     * Strategy strings default to empty when the cloud has none. AdParamUnit passes them on as
     * default strategies.
     */
    public String getInterstitialHighAdStratrgy() {
        return CloudCache.getString(TRADE_GAME_AD_INTERSTITIAL_HIGH_STRATEGY, "");
    }

    public String getInterstitialLowAdStratrgy() {
        return CloudCache.getString(TRADE_GAME_AD_INTERSTITIAL_LOW_STRATEGY, "");
    }

    public String getRewardHighAdStratrgy() {
        return CloudCache.getString(TRADE_GAME_AD_REWARD_HIGH_STRATEGY, "");
    }

    public String getRewardLowAdStratrgy() {
        return CloudCache.getString(TRADE_GAME_AD_REWARD_LOW_STRATEGY, "");
    }

    public String getNativeAdStratrgy() {
        return CloudCache.getString(TRADE_GAME_AD_NATIVE_STRATEGY, "");
    }

    public String getBannerAdStratrgy() {
        return CloudCache.getString(TRADE_GAME_AD_BANNER_STRATEGY, "");
    }



    /**
     * The stored int is widened to long without unit conversion, unlike getSplashShowDelayMs.
     */
    public long getFacebookLoadIntervalTIime() {
        return CloudCache.getInt(TRADE_GAME_AD_FACEBOOK_LOAD_INTERVAL_SEC, 0) ;
    }

    public long getAdmobLoadIntervalTIime() {
        return CloudCache.getInt(TRADE_GAME_AD_ADMOB_LOAD_INTERVAL_SEC, 0) ;
    }

    /**
     * Defaults to 300 when unset, whereas the two load intervals above default to 0.
     */
    public long getFacebookLoadTooFrequentlyProtectionTime() {
        return CloudCache.getInt(TRADE_GAME_AD_FACEBOOK_LOAD_TOO_FREQUENTLY_PROTECTION_SEC, 300) ;
    }

    /**
     * Pool sizes default to 2 for high interstitial, banner and native, and to 1 for low
     * interstitial and both reward tiers. Values are returned unchecked, so 0 or a negative number
     * passes through.
     */
    public int getInterstitialHighCachePoolCount() {
        return CloudCache.getInt(TRADE_GAME_AD_INTERSTITIAL_HIGH_CACHE_POOL_COUNT, 2);
    }

    public int getInterstitialLowCachePoolCount() {
        return CloudCache.getInt(TRADE_GAME_AD_INTERSTITIAL_LOW_CACHE_POOL_COUNT, 1);
    }

    public int getRewardLowCachePoolCount() {
        return CloudCache.getInt(TRADE_GAME_AD_REWARD_LOW_CACHE_POOL_COUNT, 1);
    }

    public int getRewardHighCachePoolCount() {
        return CloudCache.getInt(TRADE_GAME_AD_REWARD_HIGH_CACHE_POOL_COUNT, 1);
    }

    public int getBannerCachePoolCount() {
        return CloudCache.getInt(TRADE_GAME_AD_BANNER_CACHE_POOL_COUNT, 2);
    }

    public int getNativeCachePoolCount() {
        return CloudCache.getInt(TRADE_GAME_AD_NATIVE_CACHE_POOL_COUNT, 2);
    }

    /**
     * The metadata fallback is computed on every call, even when CloudCache holds a value, because
     * Java evaluates the argument before getString runs.
     */
    public String getInterstitialHighAdPositionId() {
        return CloudCache.getString(TRADE_GAME_AD_INTERSTITIAL_HIGH_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_INTERSTITIAL_HIGH_AD_POSITION_ID));
    }

    public String getInterstitialLowAdPositionId() {
        return CloudCache.getString(TRADE_GAME_AD_INTERSTITIAL_LOW_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_INTERSTITIAL_LOW_AD_POSITION_ID));
    }

    public String getRewardHighAdPositionId() {
        return CloudCache.getString(TRADE_GAME_AD_REWARD_HIGH_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_REWARD_HIGH_AD_POSITION_ID));
    }

    public String getRewardLowAdPositionId() {
        return CloudCache.getString(TRADE_GAME_AD_REWARD_LOW_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_REWARD_LOW_AD_POSITION_ID));
    }

    public String getNativeAdPositionId() {
        return CloudCache.getString(TRADE_GAME_AD_NATIVE_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_NATIVE_AD_POSITION_ID));
    }

    public String getBannerAdPositionId() {
        return CloudCache.getString(TRADE_GAME_AD_BANNER_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_BANNER_AD_POSITION_ID));
    }


    /**
     * No cloud lookup: this id and the two MoPub unit ids below come only from
     * AppkeyUtils.getMetaData.
     */
    public String getSplashInterstitialAdPositionId() {
        return AppkeyUtils.getMetaData(StarkContext.sContext, STARK_SPLASH_INTERSTITIAL_AD_POSITION_ID);
    }

    public String getMopubInterstitialAdUnitID() {
        return AppkeyUtils.getMetaData(StarkContext.sContext, MOPUB_INTERSTITIAL_UNIT_ID);
    }

    public String getMopubRewardAdUnitID() {
        return AppkeyUtils.getMetaData(StarkContext.sContext, MOPUB_REWARD_UNIT_ID);
    }

    /**
     * LoadRetryStrategy splits this on commas into minutes. The empty default makes it keep its
     * previous list.
     */
    public String getInterstitialHighAdReTryLoadTime() {
        return CloudCache.getString(TRADE_GAME_AD_INTERSTITIAL_RETRY_HIGH_LOAD_INTERVAL_MIN, "");
    }

    public String getInterstitialLowAdReTryLoadTime() {
        return CloudCache.getString(TRADE_GAME_AD_INTERSTITIAL_RETRY_LOW_LOAD_INTERVAL_MIN, "");
    }

    public String getRewardHighAdReTryLoadTime() {
        return CloudCache.getString(TRADE_GAME_AD_REWARD_RETRY_HIGH_LOAD_INTERVAL_MIN, "");
    }

    public String getRewardLowAdReTryLoadTime() {
        return CloudCache.getString(TRADE_GAME_AD_REWARD_RETRY_LOW_LOAD_INTERVAL_MIN, "");
    }

    /**
     * Same rule as the enable flags: only 1 means on, and absent keys default to on.
     */
    public boolean isRewardHighAdRetryEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_REWARD_RETRY_HIGH_ENABLE, 1) == 1;
    }

    public boolean isRewardLowAdRetryEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_REWARD_RETRY_LOW_ENABLE, 1) == 1;
    }

    public boolean isInterstitialHighAdRetryEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_INTERSTITIAL_RETRY_HIGH_ENABLE, 1) == 1;
    }

    public boolean isInterstitialLowAdRetryEnable() {
        return CloudCache.getInt(TRADE_GAME_AD_INTERSTITIAL_RETRY_LOW_ENABLE, 1) == 1;
    }

    // adType: 1000 reward high, 1001 reward low, 2000 interstitial high, 2001 interstitial low
    public String getRetryOnceInterval(int adType) {
        String retryInterval = "";

        // An adType outside the four listed codes returns the empty string.
        switch (adType) {
            case 2000:
                retryInterval = getInterstitialHighAdReTryLoadTime();
                break;
            case 2001:
                retryInterval = getInterstitialLowAdReTryLoadTime();
                break;
            case 1000:
                retryInterval = getRewardHighAdReTryLoadTime();
                break;
            case 1001:
                retryInterval = getRewardLowAdReTryLoadTime();
                break;
        }
        return retryInterval;
    }


    public boolean isRetryAdEnable(int adType) {
        boolean isEnable = false;

        // Unknown adType codes give false, so startRetryLoad schedules nothing for them.
        switch (adType) {
            case 2000:
                isEnable = isInterstitialHighAdRetryEnable();
                break;
            case 2001:
                isEnable = isInterstitialLowAdRetryEnable();
                break;
            case 1000:
                isEnable = isRewardHighAdRetryEnable();
                break;
            case 1001:
                isEnable = isRewardLowAdRetryEnable();
                break;
        }
        return isEnable;
    }

    /**
     * 释义：游戏开场插页广告延迟展示时间
     * 单位：毫秒
     */
    public long getSplashShowDelayMs() {
        // Multiplying by 1000L makes the arithmetic long, so large values cannot overflow int. The
        // default of 6 gives 6000 ms.
        return CloudCache.getInt(TRADE_GAME_SPLASH_AD_DELAY_SHOW_SEC, 6) * 1000L;
    }

    public int getSplashNewProCount() {
        // Defaults to 3 when the cloud has no value.
        return CloudCache.getInt(TRADE_GAME_SPLASH_AD_NEW_PRO_COUNT, 3);
    }

    /**
     * 循环加载广告时间
     */
    public long getLoopLoadAdIntervalTime() {
        // The stored int, default 20, is returned without unit conversion.
        return CloudCache.getInt(TRADE_GAME_AD_LOOP_LOAD_INTERVAL_TIME, 20);
    }

}
