/*
 * Loads interstitial ads for one strategy tier and puts each loaded ad into the shared
 * InterstitialAdCache. loadAd checks its preconditions, then builds and starts an
 * InterstitialWrapperAd from the tier's position id, unit id and strategy. On success the
 * wrapper's callbacks log the fill, enqueue the ad and start another load while the tier's cache
 * is short. On failure they hand off to LoadRetryStrategy, which calls back into loadAd with
 * LoadType.RETRY. Each load overwrites mInterstitialWrapperAd and the timestamp fields, so a
 * loader tracks one request at a time.
 */
package org.galvalor.stark.game.ads.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameInterstitialWrapperAd;
import org.galvalor.stark.game.ads.cache.InterstitialAdCache;
import org.galvalor.stark.game.ads.common.AdParamUnit;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadRetryStrategy;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.base.IRetryLoadListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AdStrategyUtils;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdLisener;
import org.galvalor.stark.openapi.InterstitialWrapperAdOptions;

/**
 * 插屏广告加载类，按高级/低级策略加载插屏并放入缓存
 */
public class InterstitialAdLoader {

    private static final String TAG = "Stark.Game.InterstitialAdLoader";
    private static final boolean DEBUG = false;

    private StrategyType strategyType;//分高低级
    /**
     * Main-thread handler; retry callbacks are posted through it so the retried loadAd runs on the
     * main thread.
     */
    private Handler handler;
    private InterstitialWrapperAd mInterstitialWrapperAd;
    private AdLoadListener mAdLoadListener;
    private LoadRetryStrategy mLoadRetryStrategy;
    private long interAdFailTime;
    private long interAdLoadTime;
    private long interAdLoadedTime;
    private String interAdLoaderTag;

    public InterstitialAdLoader(StrategyType strategyType) {
        handler = new Handler(Looper.getMainLooper());
        this.strategyType = strategyType;
        this.mLoadRetryStrategy = new LoadRetryStrategy();
    }

    /**
     * 失败了之后要重试
     */
    private void afterFailRetryLoad() {
        // The retry strategy is keyed by the context and getAdtype, so the high and low loaders
        // keep separate retry state; when it fires, loadAd(LoadType.RETRY) is posted and still has
        // to pass checkLoadInterstitialAd.
        if (mLoadRetryStrategy != null) {
            mLoadRetryStrategy.startRetryLoad(StarkContext.sContext, getAdtype(), new IRetryLoadListener() {
                @Override
                public void retryLoad() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(LoadType.RETRY);
                        }
                    });
                }
            });
        }
    }

    /**
     * 成功请求了之后重试要相关重置
     */
    private void afterSuccessResetConfig() {
        // Called after every successful fill, with the same tier key that the retry path uses.
        if (mLoadRetryStrategy != null) {
            mLoadRetryStrategy.resetConfigAfterLoadSuccess(StarkContext.sContext, getAdtype());
        }
    }


    private boolean checkLoadInterstitialAd() {

        // A load starts only when the context is set, the tier is enabled, the tier's cache is not
        // full, and no wrapper from this loader is still loading; the last check keeps a second
        // call from replacing an in-flight request.
        return StarkContext.sContext != null
                && AdParamUnit.getInterAdEnable(strategyType)
                && !InterstitialAdCache.getInstance().isEnoughCache(strategyType)
                && ((mInterstitialWrapperAd == null) || !mInterstitialWrapperAd.isLoading());
    }

    /**
     * 同时请求两种插屏,所以加次序，低级插屏和高级collision之后的
     *
     * @param loadType 广告加载的类型
     * @see LoadType
     */
    public void loadAd(final LoadType loadType) {
        if (checkLoadInterstitialAd()) {

            // The attempt is logged before the id checks, so a missing id shows up as a load
            // followed by a fill with NETWORK_INVALID_PARAMETER and a 0 duration.
            GameAlexLogger.logAdLoad(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL);

            String interPositionId = AdParamUnit.getInterAdPositionId(strategyType);

            if (TextUtils.isEmpty(interPositionId)) {
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                        AdType.INTERSTITIAL, AdErrorCode.NETWORK_INVALID_PARAMETER.code,0L);
                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.message);
                }
                // Parameter failures return without scheduling a retry; only failures reported by
                // the wrapper reach afterFailRetryLoad.
                return;
            }

            String strategy = AdParamUnit.getInterAdDefaultStrategy(strategyType);
            // The low tier merges its default strategy with the high tier's default through
            // collisionForAdStrategy; the high tier uses its own unchanged.
            if (strategyType.equals(StrategyType.LOW)) {
                strategy = AdStrategyUtils.collisionForAdStrategy(strategy, AdParamUnit.getInterAdDefaultStrategy(StrategyType.HIGH));
            }

            String unitId = AdParamUnit.getInterUnitId(strategyType);
            if (TextUtils.isEmpty(unitId)) {
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                        AdType.INTERSTITIAL, AdErrorCode.NETWORK_INVALID_PARAMETER.code,0L);

                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.message);
                }
                return;
            }

            ArrayList<SingleAdsInfo> infoList = InterstitialAdCache.getInstance().getCachedAdsInfo();

            mInterstitialWrapperAd = new InterstitialWrapperAd.Builder(StarkContext.sContext, unitId, interPositionId).withInterstitialOptions(
                    new InterstitialWrapperAdOptions.Builder().setDefaultStrategy(
                            strategy).setGameAdCacheType(infoList).build()
            ).build();
            // Both callbacks use the loadType of this call, so the cached ad and its logs carry
            // the type that started this request.
            mInterstitialWrapperAd.setAdListener(new InterstitialWrapperAdLisener() {
                @Override
                public void onAdFail(AdErrorCode adErrorCode) {
                    interAdFailTime = SystemClock.elapsedRealtime();
                    GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                            AdType.INTERSTITIAL, adErrorCode.code,
                            TimeUtil.getTakeTime(interAdLoadTime, interAdFailTime));

                    afterFailRetryLoad();

                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdFail(adErrorCode.toString());
                    }
                }

                @Override
                public void onAdLoaded(final InterstitialWrapperAd wrapperAd) {
                    // Captured before enqueueing because the nested loadAd below overwrites
                    // interAdLoadTime; e.g. if this request began at 1000 ms and the refill starts
                    // at 5000 ms, this ad's fill is still timed from 1000.
                    final long loadStartTime = interAdLoadTime;
                    if (wrapperAd != null) {
                        GameInterstitialWrapperAd gameInterstitialWrapperAd = new GameInterstitialWrapperAd();
                        gameInterstitialWrapperAd.setInterstitialWrapperAd(wrapperAd);
                        gameInterstitialWrapperAd.setLoadType(loadType);
                        gameInterstitialWrapperAd.setStrategyType(strategyType);
                        InterstitialAdCache.getInstance().enqueuedAd(AdType.INTERSTITIAL,
                                strategyType, gameInterstitialWrapperAd);

                        // Refills one request at a time until isEnoughCache reports the tier full;
                        // the nested call passes checkLoadInterstitialAd only if the wrapper that
                        // just loaded no longer reports isLoading.
                        if (!InterstitialAdCache.getInstance().isEnoughCache(strategyType)) {
                            loadAd(LoadType.NORMAL);
                        }
                    }

                    // The success fill is logged, the retry state reset and the listener told even
                    // when wrapperAd is null and nothing was cached.
                    interAdLoadedTime = SystemClock.elapsedRealtime();
                    GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                            AdType.INTERSTITIAL, AdErrorCode.RESULT_0K.code,
                            TimeUtil.getTakeTime(loadStartTime, interAdLoadedTime));

                    afterSuccessResetConfig();
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdLoadSuccess();
                    }
                }
            });

            interAdLoadTime = SystemClock.elapsedRealtime();
            mInterstitialWrapperAd.load();
        }
    }

    private int getAdtype() {
        // HIGH maps to 2000 and every other tier to 2001; the value is used only as the key for
        // the retry strategy calls.
        return strategyType == StrategyType.HIGH ? 2000 : 2001;
    }

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        mAdLoadListener = adLoadListener;
    }

}
