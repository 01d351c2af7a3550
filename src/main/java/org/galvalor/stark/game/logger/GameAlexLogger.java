/*
 * Turns ad lifecycle calls into Bundles and hands each one to ProxyAlexLogger. The public logAd*
 * overloads differ only in the fixed EventAction they pass to logAdEventStatus and in whether
 * strategy, load type, result code and duration are supplied. logDispatchLoad and logDispatchShow
 * go through logDispatch, while logAdCacheReplace builds its bundle directly. For STARK-sourced
 * events the bundle also carries pool or cache sizes, read at call time from the per-type cache
 * singletons, so the counts reflect the cache state at the moment of logging.
 */
package org.galvalor.stark.game.logger;

import android.os.Bundle;
import android.text.TextUtils;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.game.ads.banner.BannerAdCache;
import org.galvalor.stark.game.ads.cache.InterstitialAdCache;
import org.galvalor.stark.game.ads.cache.RewardAdCache;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.nativead.NativeAdCache;

import unnamed.ProxyAlexLogger;

/**
 * Builds ad event bundles for status, dispatch and cache replacement, and passes each one to
 * ProxyAlexLogger.logEvent under the "game_ad_logger" key.
 */
public class GameAlexLogger {
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.GameAlexLogger";

    /**
     * Read from the cloud property once, when the class initializes. Nothing here reassigns it, so
     * if it starts false, logAdEventStatus and logDispatch return early for the life of the
     * process.
     */
    private static boolean isLoggerEnable = StarkAdCloudProp.getInstance().isAdLoggerEnable();

    private static final String XALEX_GAME_LOGGER = "game_ad_logger";

    /**
     * Each constant's name field, not Enum.name(), is what gets written under name_s, so AD_STAUS
     * is sent as game_ad_status.
     */
    public enum EventName {
        AD_DISPATCHER("game_ad_dispatch"),
        AD_STAUS("game_ad_status"),
        AD_CACHE("game_ad_cache");

        private String name;

        EventName(String name) {
            this.name = name;
        }
    }

    /**
     * The lower-case name field is what lands under action_s; AD_REPLACE is used only by
     * logAdCacheReplace.
     */
    public enum EventAction {
        AD_LOAD("ad_load"),
        AD_FILL("ad_fill"),
        AD_SHOW("ad_show"),
        AD_CLICK("ad_click"),
        AD_REWARD("ad_reward"),
        AD_CLOSE("ad_close"),
        AD_REPLACE("ad_replace");

        private String name;

        EventAction(String name) {
            this.name = name;
        }
    }

    /**
     * Returns the total number of cached ads for the type, which logDispatch sends as count_l; an
     * AdType that matches no case leaves size at 0.
     */
    private static int getCurrentCachedAdSize(AdType adType) {
        int size = 0;

        switch (adType) {
            case INTERSTITIAL:
                size = InterstitialAdCache.getInstance().getSize();
                break;
            case REWARD:
                size = RewardAdCache.getInstance().getSize();
                break;
            case NATIVE:
                size = NativeAdCache.getInstance().getSize();
                break;
            case BANNER:
                size = BannerAdCache.getInstance().getSize();
                break;
        }
        return size;
    }

    /**
     * Only the interstitial and reward caches expose a high pool here; every other type reports 0,
     * which logAdEventStatus still writes as count1_l.
     */
    private static int getCurrentHighPoolAdSize(AdType adType) {
        int size = 0;

        switch (adType) {
            case INTERSTITIAL:
                size = InterstitialAdCache.getInstance().getHighPoolSize();
                break;
            case REWARD:
                size = RewardAdCache.getInstance().getHighPoolSize();
                break;
        }
        return size;
    }

    /**
     * Interstitial and reward report their low pool, while native and banner report their whole
     * cache size. A STARK native status event therefore carries count1_l of 0 and count2_l equal
     * to the native cache size.
     */
    private static int getCurrentLowPoolAdSize(AdType adType) {
        int size = 0;

        switch (adType) {
            case INTERSTITIAL:
                size = InterstitialAdCache.getInstance().getLowPoolSize();
                break;
            case REWARD:
                size = RewardAdCache.getInstance().getLowPoolSize();
                break;
            case NATIVE:
                size = NativeAdCache.getInstance().getSize();
                break;
            case BANNER:
                size = BannerAdCache.getInstance().getSize();
                break;
        }
        return size;
    }

    /**
     * Shared body of every logAd* overload. Name, action, source and type are always written;
     * strategy, sub type and the two pool counts only for STARK; the result code only when
     * non-empty; the duration only when positive. For example, logAdFill(STARK, REWARD, "", 0)
     * sends no result_code_s or take_l, but does send the reward high and low pool sizes.
     */
    private static void logAdEventStatus(EventAction eventAction,
                                         StrategyType strategyType,
                                         LoadType loadType,
                                         MediationSource mediationSource,
                                         AdType adType,
                                         String resultCode,
                                         long takeTime) {
        if (!isLoggerEnable) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(LoggerConstant.XBI_ADV_OPE_NAME_STRING, EventName.AD_STAUS.name);
        bundle.putString(LoggerConstant.XBI_ADV_OPE_ACTION_STRING, eventAction.name);
        bundle.putString(LoggerConstant.XBI_ADV_OPE_SOURCE_STRING, mediationSource.name);
        bundle.putString(LoggerConstant.XBI_ADV_OPE_TYPE_STRING, adType.name);

        // Sources other than STARK get no strategy, sub type or counts, even when the caller
        // passed a strategy and load type.
        if (mediationSource == MediationSource.STARK) {
            // A null strategy or load type, as the short overloads pass, only leaves that key out.
            if (strategyType != null) {
                bundle.putString(LoggerConstant.XBI_ADV_OPE_STRATEGY_TYPE_STRING, strategyType.name);
            }

            if (loadType != null) {
                bundle.putString(LoggerConstant.XBI_ADV_OPE_SUB_TYPE_STRING, loadType.name);
            }

            int count1 = getCurrentHighPoolAdSize(adType);
            int count2 = getCurrentLowPoolAdSize(adType);
            bundle.putInt(LoggerConstant.XBI_ADV_OPE_COUNT1_INT, count1);
            bundle.putInt(LoggerConstant.XBI_ADV_OPE_COUNT2_INT, count2);
        }

        if (!TextUtils.isEmpty(resultCode)) {
            bundle.putString(LoggerConstant.XBI_ADV_OPE_RESULT_CODE_STRING, resultCode);
        }

        // A takeTime of 0 or less is treated as not measured. Every overload except logAdFill
        // passes 0, so only fill events can carry take_l.
        if (takeTime > 0) {
            bundle.putLong(LoggerConstant.XBI_ADV_OPE_TAKE_INT, takeTime);
        }

        ProxyAlexLogger.logEvent(XALEX_GAME_LOGGER, bundle);
    }

    /**
     * Here the source is a string, compared with the string form of MediationSource.STARK.position
     * rather than with an enum name; only a match adds the total cached size under count_l.
     */
    private static void logDispatch(EventAction eventAction, String type, AdType adType) {
        if (!isLoggerEnable) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(LoggerConstant.XBI_ADV_OPE_NAME_STRING, EventName.AD_DISPATCHER.name);
        bundle.putString(LoggerConstant.XBI_ADV_OPE_ACTION_STRING, eventAction.name);
        bundle.putString(LoggerConstant.XBI_ADV_OPE_TYPE_STRING, adType.name);
        bundle.putString(LoggerConstant.XBI_ADV_OPE_SOURCE_STRING, type);

        // A null or empty type skips the cache lookup, and the bundle is sent without count_l.
        if (!TextUtils.isEmpty(type) && TextUtils.equals(type, String.valueOf(MediationSource.STARK.position))) {
            int count = getCurrentCachedAdSize(adType);
            bundle.putInt(LoggerConstant.XBI_ADV_OPE_COUNT_INT, count);
        }

        ProxyAlexLogger.logEvent(XALEX_GAME_LOGGER, bundle);
    }

    // 广告库缓存replace
    public static void logAdCacheReplace(String source, AdType adType, Singleton.SingletonType singletonType) {
        Bundle bundle = new Bundle();
        bundle.putString(LoggerConstant.XBI_ADV_OPE_NAME_STRING, EventName.AD_CACHE.name);
        bundle.putString(LoggerConstant.XBI_ADV_OPE_ACTION_STRING, EventAction.AD_REPLACE.name);
        bundle.putString(LoggerConstant.XBI_ADV_OPE_TYPE_STRING, adType.name);
        bundle.putString(LoggerConstant.XBI_ADV_OPE_SOURCE_STRING, source);
        // Enum.name() gives the SingletonType constant's identifier, stored under sub_type_s, the
        // same key status events use for the load type.
        bundle.putString(LoggerConstant.XBI_ADV_OPE_SUB_TYPE_STRING, singletonType.name());

        ProxyAlexLogger.logEvent(XALEX_GAME_LOGGER, bundle);
    }

    /**
     * Full form for callers that know the strategy and load type; these appear in the bundle only
     * when the source is STARK.
     */
    public static void logAdLoad (StrategyType strategyType, LoadType loadType, MediationSource mediationSource, AdType adType) {
        logAdEventStatus(EventAction.AD_LOAD, strategyType, loadType, mediationSource, adType, null, 0);
    }

    /**
     * The short form passes a null strategy and load type, so a STARK event still carries pool
     * counts but no strategy_type_s or sub_type_s.
     */
    public static void logAdLoad(MediationSource mediationSource, AdType adType) {
        logAdEventStatus(GameAlexLogger.EventAction.AD_LOAD, null, null, mediationSource, adType, null, 0);
    }

    /**
     * Fill is the only action that forwards a result code and duration; the other actions send
     * neither.
     */
    public static void logAdFill (StrategyType strategyType, LoadType loadType, MediationSource mediationSource, AdType adType, String resultCode, long takeTime) {
        logAdEventStatus(EventAction.AD_FILL, strategyType, loadType, mediationSource, adType, resultCode, takeTime);
    }

    public static void logAdFill (MediationSource mediationSource, AdType adType, String resultCode, long takeTime) {
        logAdEventStatus(GameAlexLogger.EventAction.AD_FILL, null, null, mediationSource, adType, resultCode, takeTime);
    }

    public static void logAdShow (StrategyType strategyType, LoadType loadType, MediationSource mediationSource, AdType adType) {
        logAdEventStatus(EventAction.AD_SHOW, strategyType, loadType, mediationSource, adType, null, 0);
    }

    public static void logAdShow(MediationSource mediationSource, AdType adType) {
        logAdEventStatus(EventAction.AD_SHOW, null, null, mediationSource, adType, null, 0);
    }

    public static void logAdClick (StrategyType strategyType, LoadType loadType, MediationSource mediationSource, AdType adType) {
        logAdEventStatus(EventAction.AD_CLICK, strategyType, loadType, mediationSource, adType, null, 0);
    }

    public static void logAdClick(MediationSource mediationSource, AdType adType) {
        logAdEventStatus(EventAction.AD_CLICK, null, null, mediationSource, adType, null, 0);
    }

    public static void logAdClose (StrategyType strategyType, LoadType loadType, MediationSource mediationSource, AdType adType) {
        logAdEventStatus(EventAction.AD_CLOSE, strategyType, loadType, mediationSource, adType, null, 0);
    }

    public static void logAdClose(MediationSource mediationSource, AdType adType) {
        logAdEventStatus(EventAction.AD_CLOSE, null, null, mediationSource, adType, null, 0);
    }

    public static void logAdReward (StrategyType strategyType, LoadType loadType, MediationSource mediationSource, AdType adType) {
        logAdEventStatus(EventAction.AD_REWARD, strategyType, loadType, mediationSource, adType, null, 0);
    }

    public static void logAdReward(MediationSource mediationSource, AdType adType) {
        logAdEventStatus(EventAction.AD_REWARD, null, null, mediationSource, adType, null, 0);
    }

    public static void logDispatchLoad(String type, AdType adType) {
        // logDispatch checks the same flag again, so this guard only saves the call.
        if (isLoggerEnable) {
            logDispatch(EventAction.AD_LOAD, type, adType);
        }
    }

    public static void logDispatchShow(String type, AdType adType) {
        if (isLoggerEnable) {
            logDispatch(EventAction.AD_SHOW, type, adType);
        }
    }
}
