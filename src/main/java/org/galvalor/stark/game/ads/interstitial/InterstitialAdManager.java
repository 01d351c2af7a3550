/*
 * Serves as the single entry point for regular interstitials: it owns a high-tier and a low-tier
 * InterstitialAdLoader, posts their loads to the main thread, and shows ads from the shared
 * InterstitialAdCache, high tier first. Each shown ad gets an event listener that forwards clicks,
 * closes and impressions to the game's listener and logs them. After every impression the listener
 * also starts a new load, so the cache refills as ads are used.
 */
package org.galvalor.stark.game.ads.interstitial;

import android.os.Handler;
import android.os.Looper;

import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.cache.InterstitialAdCache;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.RewardTerm;

/**
 * 插屏广告入口
 */
public class InterstitialAdManager {

    private static final String TAG = "Stark.Game.InterstitialAdManager";
    private static final boolean DEBUG = false;
    private Handler handler;
    private InterstitialAdLoader mInterstitialHighAdLoader;//高级的loader
    private InterstitialAdLoader mInterstitialLowAdLoader;//低级的loader
    private GameInterstitialAdListener interstitialAdListener;

    private InterstitialAdManager() {
        handler = new Handler(Looper.getMainLooper());
        mInterstitialHighAdLoader = new InterstitialAdLoader(StrategyType.HIGH);
        mInterstitialLowAdLoader = new InterstitialAdLoader(StrategyType.LOW);
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager to
     * other threads.
     */
    public static volatile InterstitialAdManager INSTANCE;

    public static InterstitialAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (InterstitialAdManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InterstitialAdManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Both loaders are asked every time; each decides in checkLoadInterstitialAd whether its tier
     * needs a request.
     */
    private void handleLoadInterstitial() {
        if (mInterstitialHighAdLoader != null) {
            mInterstitialHighAdLoader.loadAd(LoadType.NORMAL);
        }

        if (mInterstitialLowAdLoader != null) {
            mInterstitialLowAdLoader.loadAd(LoadType.NORMAL);
        }
    }


    /**
     * 给每个插屏广告设置交互的事件Listener
     */
    private void setInterstitialEventListener(final GameBaseWrapperAd gameBaseWrapperAd) {
        if (gameBaseWrapperAd != null) {
            // The cast relies on ads in these tiers wrapping an InterstitialWrapperAd, which is
            // what InterstitialAdLoader enqueues.
            InterstitialWrapperAd wrapperAd = (InterstitialWrapperAd) gameBaseWrapperAd.getAd();
            wrapperAd.setEventListener(new InterstitialWrapperEventListener() {
                @Override
                public void onAdClicked() {
                    // interstitialAdListener is read when the event fires, so the most recently
                    // set listener receives events even for ads shown earlier.
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onAdClicked();
                    }
                    GameAlexLogger.logAdClick(gameBaseWrapperAd.getStrategyType(),
                            gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);
                }

                @Override
                public void onAdClosed() {
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onAdClosed();
                    }
                    GameAlexLogger.logAdClose(gameBaseWrapperAd.getStrategyType(),
                            gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);
                }

                @Override
                public void onAdImpressed() {
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onAdImpressed();
                    }

                    GameAlexLogger.logAdShow(gameBaseWrapperAd.getStrategyType(),
                            gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);

                    // 展示后补充加载新的插屏
                    loadInterstitialAd();
                }

                @Override
                public void onRewarded(RewardTerm rewardTerm) {
                }
            });
        }
    }

    /**
     * 清空插屏广告缓存
     */
    public void destory(){
        // Clears the cache shared by the tiers; the loaders' own fields are left as they are.
        InterstitialAdCache.getInstance().clear();
    }

    /**
     * 有一个可用就返回
     */
    public boolean isInterstitialAdReady() {
        // Not tied to a tier: no StrategyType is passed, and the answer comes from
        // InterstitialAdCache.isCachedValidAds.
        return InterstitialAdCache.getInstance().isCachedValidAds();
    }


    /**
     * 在主线程中加载高级和低级插屏
     */
    public void loadInterstitialAd() {
        if (StarkContext.sContext == null) {
        }
        // Posting puts both loaders' work on the main thread whatever thread calls this, the same
        // thread their retry callbacks run on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleLoadInterstitial();
            }
        });
    }


    public void setAdListener(GameInterstitialAdListener adListener) {
        interstitialAdListener = adListener;
    }

    public void setAdLoadListener(AdLoadListener loadListener) {
        // One listener serves both tiers, so its callbacks cannot tell a high-tier result from a
        // low-tier one.
        if (mInterstitialHighAdLoader != null) {
            mInterstitialHighAdLoader.setAdLoadListener(loadListener);
        }
        if (mInterstitialLowAdLoader != null) {
            mInterstitialLowAdLoader.setAdLoadListener(loadListener);
        }
    }

    /**
     * 优先展示高级插屏，没有则展示低级插屏
     */
    public void showInterstitialAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseWrapperAd gameBaseWrapperAd = null;
                //先高级的
                gameBaseWrapperAd = InterstitialAdCache.getInstance().dequeueAd(StrategyType.HIGH);
                // The low tier is consulted only when the high-tier dequeue returns null; if both
                // return null, nothing is shown and no listener is called.
                if (gameBaseWrapperAd == null) {
                    gameBaseWrapperAd = InterstitialAdCache.getInstance().dequeueAd(StrategyType.LOW);
                }

                if (gameBaseWrapperAd != null) {
                    // The event listener is attached just before show, so its logs carry this ad's
                    // tier and load type.
                    setInterstitialEventListener(gameBaseWrapperAd);
                    gameBaseWrapperAd.show();
                }
            }
        });
    }
}
