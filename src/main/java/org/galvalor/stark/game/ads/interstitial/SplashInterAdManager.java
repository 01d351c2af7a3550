/*
 * Manages the splash-tier interstitial as a singleton holding one SplashInterstitialAdLoader for
 * StrategyType.SPLASH. It asks that loader to load and takes its ads from the shared
 * InterstitialAdCache to show them. Unlike InterstitialAdManager, loading runs on the calling
 * thread instead of being posted, and event callbacks are only logged, with no game listener. An
 * impression also does not trigger a reload.
 */
package org.galvalor.stark.game.ads.interstitial;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.cache.InterstitialAdCache;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.RewardTerm;

/**
 * 开屏插屏广告管理类
 */
@SuppressLint("LongLogTag")
public class SplashInterAdManager {
    private static final String TAG = "Stark.Game.SplashInterAdManager";
    private static final boolean DEBUG = false;

    private Handler handler;
    private SplashInterstitialAdLoader mSplashInterstitialAdLoader;

    private SplashInterAdManager(){
        handler = new Handler(Looper.getMainLooper());
        mSplashInterstitialAdLoader = new SplashInterstitialAdLoader(StrategyType.SPLASH);
    }

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public static volatile SplashInterAdManager INSTANCE = null;

    public static SplashInterAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized(SplashInterAdManager.class) {
             if(INSTANCE == null) {
                 INSTANCE = new SplashInterAdManager();
             }
            }
        }
        return INSTANCE;
    }

    private void handleLoadInterstitial(){
        // A single NORMAL load; the loader itself refuses when the tier is disabled, full or
        // already loading.
        if (mSplashInterstitialAdLoader != null) {
            mSplashInterstitialAdLoader.loadAd(LoadType.NORMAL);
        }
    }

    /**
     * 给每个插屏广告设置交互的事件Listener
     */
    private void setInterstitialEventListener(final GameBaseWrapperAd gameBaseWrapperAd){
        if (gameBaseWrapperAd != null){
            InterstitialWrapperAd wrapperAd = (InterstitialWrapperAd)gameBaseWrapperAd.getAd();
            // The listener only logs, using the tier and load type the loader stored on the
            // wrapper.
            wrapperAd.setEventListener(new InterstitialWrapperEventListener() {
                @Override
                public void onAdClicked() {
                    GameAlexLogger.logAdClick(gameBaseWrapperAd.getStrategyType(),
                            gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);
                }

                @Override
                public void onAdClosed() {
                    GameAlexLogger.logAdClose(gameBaseWrapperAd.getStrategyType(),
                            gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);
                }

                @Override
                public void onAdImpressed() {
                    GameAlexLogger.logAdShow(gameBaseWrapperAd.getStrategyType(),
                            gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);
                }

                @Override
                public void onRewarded(RewardTerm rewardTerm) {

                }
            });
        }
    }
    /**
     * 清空开屏插屏广告缓存
     */
    public void destory(){
        // Dequeues SPLASH ads until the cache returns null; the loop body is empty because
        // dequeueAd does the work, and the other tiers are not dequeued.
        while (InterstitialAdCache.getInstance().dequeueAd(StrategyType.SPLASH) != null) {
        }
    }

    /**
     * 有一个可用就返回
     */
    public boolean isInterstitialAdReady(){
        // The same tier-free cache check as InterstitialAdManager.isInterstitialAdReady; no
        // StrategyType is passed.
        return InterstitialAdCache.getInstance().isCachedValidAds();
    }
    public void loadInterstitialAd(){
        if (StarkContext.sContext == null){
        }
        // Called directly, so loadAd and its checks run on the caller's thread.
        handleLoadInterstitial();
    }

    public void showInterstitialAd(){
        // Shows on the main thread; if the SPLASH queue yields null, nothing is shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseWrapperAd gameBaseWrapperAd = InterstitialAdCache.getInstance().dequeueAd(StrategyType.SPLASH);

                if (gameBaseWrapperAd != null) {
                    setInterstitialEventListener(gameBaseWrapperAd);
                    gameBaseWrapperAd.show();
                }
            }
        });
    }
}
