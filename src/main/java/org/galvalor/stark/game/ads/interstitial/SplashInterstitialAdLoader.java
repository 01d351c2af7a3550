/*
 * Loads interstitials for a single tier, used with StrategyType.SPLASH by SplashInterAdManager,
 * and puts them into the shared InterstitialAdCache. The flow follows InterstitialAdLoader, with
 * the same preconditions, id checks and wrapper construction, but the strategy is left empty. A
 * loaded ad does not chain another load, and a failure is only logged and reported, with no retry.
 * The ad is enqueued through a main-thread post, while the fill log and listener callback run at
 * once.
 */
package org.galvalor.stark.game.ads.interstitial;

import android.annotation.SuppressLint;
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
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdLisener;
import org.galvalor.stark.openapi.InterstitialWrapperAdOptions;

/**
 * 开屏插屏广告加载类
 */
@SuppressLint("LongLogTag")
public class SplashInterstitialAdLoader {
    private static final String TAG = "Stark.Game.SplashInterstitialAdLoader";
    private static final boolean DEBUG = false;

    private StrategyType strategyType;
    /**
     * Main-thread handler; used only to post the enqueue in onAdLoaded.
     */
    private Handler handler;
    private InterstitialWrapperAd mInterstitialWrapperAd;
    private AdLoadListener mAdLoadListener;
    private long interAdFailTime;
    private long interAdLoadTime;
    private long interAdLoadedTime;

    public SplashInterstitialAdLoader(StrategyType strategyType) {
        handler = new Handler(Looper.getMainLooper());
        this.strategyType = strategyType;
    }

    /**
     * The same gate as InterstitialAdLoader: the context is set, the tier is enabled, the tier's
     * cache is not full, and no request of this loader is still loading.
     */
    private boolean checkLoadInterstitialAd() {
        return StarkContext.sContext != null
                && AdParamUnit.getInterAdEnable(strategyType)
                && !InterstitialAdCache.getInstance().isEnoughCache(strategyType)
                && ((mInterstitialWrapperAd == null) || !mInterstitialWrapperAd.isLoading());
    }

    /**
     * 加载开屏插屏，不使用默认策略
     * @param loadType 广告加载的类型
     * @see LoadType
     */
    public void loadAd(final LoadType loadType){
        if (checkLoadInterstitialAd()) {
            // Logged before the id checks, so a missing position or unit id appears as a load plus
            // a fill with NETWORK_INVALID_PARAMETER and a 0 duration.
            GameAlexLogger.logAdLoad(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL);

            String interPositionId = AdParamUnit.getInterAdPositionId(strategyType);

            if (TextUtils.isEmpty(interPositionId)) {
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                        AdType.INTERSTITIAL, AdErrorCode.NETWORK_INVALID_PARAMETER.code,0L);
                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.message);
                }
                return;
            }

            // Passed unchanged to setDefaultStrategy; no strategy lookup or collision is done for
            // this tier.
            String strategy = "";
            String unitId = AdParamUnit.getInterUnitId(strategyType);

            if (TextUtils.isEmpty(unitId)) {
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                        AdType.INTERSTITIAL, AdErrorCode.NETWORK_INVALID_PARAMETER.code,0L);
                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.message);
                }
                return;
            }

            // Descriptions of cached ads are sent with the request options.
            ArrayList<SingleAdsInfo> infoList = InterstitialAdCache.getInstance().getCachedAdsInfo();

            mInterstitialWrapperAd = new InterstitialWrapperAd.Builder(StarkContext.sContext, unitId, interPositionId).withInterstitialOptions(
                    new InterstitialWrapperAdOptions.Builder().setDefaultStrategy(strategy
                    ).setGameAdCacheType(infoList).build()
            ).build();
            mInterstitialWrapperAd.setAdListener(new InterstitialWrapperAdLisener() {
                @Override
                public void onAdFail(AdErrorCode adErrorCode) {
                    // A failure ends the attempt: nothing retries, so the next load has to come
                    // from another loadAd call.
                    interAdFailTime = SystemClock.elapsedRealtime();
                    GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                            AdType.INTERSTITIAL, adErrorCode.code,
                            TimeUtil.getTakeTime(interAdLoadTime, interAdFailTime));

                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdFail(adErrorCode.toString());
                    }
                }

                @Override
                public void onAdLoaded(final InterstitialWrapperAd wrapperAd) {
                    // The enqueue runs later on the main thread, while the log and onAdLoadSuccess
                    // below run immediately; when this callback is itself on the main thread, a
                    // listener checking the cache inside onAdLoadSuccess will not see the ad yet.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (wrapperAd != null) {
                                GameInterstitialWrapperAd gameInterstitialWrapperAd = new GameInterstitialWrapperAd();
                                gameInterstitialWrapperAd.setInterstitialWrapperAd(wrapperAd);
                                gameInterstitialWrapperAd.setLoadType(loadType);
                                // Tier and load type are stored so SplashInterAdManager's event
                                // logs can report them.
                                gameInterstitialWrapperAd.setStrategyType(strategyType);
                                InterstitialAdCache.getInstance().enqueuedAd(AdType.INTERSTITIAL,
                                        strategyType, gameInterstitialWrapperAd);
                            }
                        }
                    });


                    // Unlike InterstitialAdLoader, this callback starts no nested load, so
                    // interAdLoadTime is read directly instead of being captured first.
                    interAdLoadedTime = SystemClock.elapsedRealtime();
                    GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK,
                            AdType.INTERSTITIAL, AdErrorCode.RESULT_0K.code,
                            TimeUtil.getTakeTime(interAdLoadTime, interAdLoadedTime));

                    // The success callback fires even when wrapperAd is null and nothing is
                    // queued.
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdLoadSuccess();
                    }
                }
            });

            interAdLoadTime = SystemClock.elapsedRealtime();
            mInterstitialWrapperAd.load();
        }
    }

    /**
     * The listener is read when each callback fires, so replacing it affects requests already in
     * flight.
     */
    public void setAdLoadListener(AdLoadListener adLoadListener) {
        mAdLoadListener = adLoadListener;
    }
}
