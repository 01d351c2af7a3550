/*
 * Singleton that drives reward ads across two price tiers, each served by its own RewardAdLoader
 * filling the shared RewardAdCache. Loads and shows are posted to the main looper. A load request
 * goes to both loaders, and showing takes a cached HIGH ad before falling back to LOW. Once a
 * shown ad is impressed, both loaders load again with info derived from that ad, so the pools
 * refill as they are used. Game callbacks go to one GameRewardAdListener, and load results from
 * both tiers go to one shared AdLoadListener.
 */
package org.galvalor.stark.game.ads.reward;

import android.os.Handler;
import android.os.Looper;

import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.cache.RewardAdCache;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AdStrategyUtils;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.RewardVideoEventListener;

public class RewardAdManager {

  private static final boolean DEBUG = false;
  private static final String TAG = "Stark.Game.RewardAdManager";

  private Handler handler;
  /**
   * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
   * to other threads.
   */
  public static volatile RewardAdManager INSTANCE;

  private GameRewardAdListener rewardAdListener;
  private RewardAdLoader rewardHighAdLoader, rewardLowAdLoader;

  private RewardAdManager() {
    handler = new Handler(Looper.getMainLooper());
    rewardHighAdLoader = new RewardAdLoader(StrategyType.HIGH);
    rewardLowAdLoader = new RewardAdLoader(StrategyType.LOW);
  }

  public static RewardAdManager getInstance() {
    if (INSTANCE == null) {
      synchronized (RewardAdManager.class) {
        if (INSTANCE == null) {
          INSTANCE = new RewardAdManager();
        }
      }
    }
    return INSTANCE;
  }

  /**
   * 激励广告会同时尝试加载高价位和低价位同类型的广告，并且同时缓存两种广告。
   */
  private void handleLoadRewarded(SingleAdsInfo singleAdsInfo) {
    //内部会进行判断是否全局开关可以加载
    if (rewardHighAdLoader != null) {
      // Each loader applies its own gate, so either call may do nothing; a HIGH refusal does not
      // stop the LOW load.
      rewardHighAdLoader.loadAd(LoadType.NORMAL, singleAdsInfo);
    }
    if (rewardLowAdLoader != null) {
      rewardLowAdLoader.loadAd(LoadType.NORMAL, singleAdsInfo);
    }
  }

  public boolean isRewardAdReady() {
    // Readiness is whatever the shared cache reports; this check never starts a load.
    return RewardAdCache.getInstance().isCachedValidAds();
  }

  public void loadRewardAd() {
    if (StarkContext.sContext == null) {
    }
    // The cloud switch gates the whole request, and each loader still checks its own per-tier
    // enable flag.
    if (StarkAdCloudProp.getInstance().isRewardAdEnable()) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          handleLoadRewarded(null);
        }
      });
    }
  }

  /**
   * The listener is attached at show time, not load time, so events reach the current
   * rewardAdListener and are logged with the tier and load type stored on the wrapper.
   */
  private void setRewardedAdEventListener(final GameBaseWrapperAd rewardVideoAd) {
    ((RewardVideoAd) rewardVideoAd.getAd()).setRewardAdEventListener(new RewardVideoEventListener() {
      @Override
      public void onAdClicked() {
        if (rewardAdListener != null) {
          rewardAdListener.onAdClicked();
        }

        GameAlexLogger
            .logAdClick(rewardVideoAd.getStrategyType(), rewardVideoAd.getLoadType(),
                MediationSource.STARK, AdType.REWARD);
      }

      @Override
      public void onAdImpressed() {
        if (rewardAdListener != null) {
          rewardAdListener.onAdImpressed();
        }

        GameAlexLogger
            .logAdShow(rewardVideoAd.getStrategyType(), rewardVideoAd.getLoadType(),
                MediationSource.STARK, AdType.REWARD);

        // The impression triggers a refill of both tiers, passing info filtered from the shown ad
        // into each loader's request.
        SingleAdsInfo singleAdsInfo = AdStrategyUtils.filterSingleAd(rewardVideoAd);
        handleLoadRewarded(singleAdsInfo);
      }

      @Override
      public void onAdClosed() {
        if (rewardAdListener != null) {
          rewardAdListener.onAdClosed();
        }

        GameAlexLogger
            .logAdClose(rewardVideoAd.getStrategyType(), rewardVideoAd.getLoadType(),
                MediationSource.STARK, AdType.REWARD);
      }

      @Override
      public void onRewarded(RewardTerm rewardTerm) {
        if (rewardAdListener != null) {
          rewardAdListener.onRewarded();
        }

        GameAlexLogger
            .logAdReward(rewardVideoAd.getStrategyType(), rewardVideoAd.getLoadType(),
                MediationSource.STARK, AdType.REWARD);
      }
    });
  }

  /**
   * 先获取高价位池子里面是否有可用的激励广告，如果有就展示，如果没有再尝试获取低价位池子里面是否有可用广告
   */
  public void showRewardAd() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        //优先播放高价位激励
        GameBaseWrapperAd gameWrapperAd = RewardAdCache.getInstance().dequeueAd(StrategyType.HIGH);
        // A LOW ad is shown only when the HIGH pool yields nothing; if both are empty, the call
        // does nothing and fires no callback.
        if (gameWrapperAd == null) {
          gameWrapperAd = RewardAdCache.getInstance().dequeueAd(StrategyType.LOW);
        }
        if (gameWrapperAd != null) {
          setRewardedAdEventListener(gameWrapperAd);
          gameWrapperAd.show();
        }
      }
    });
  }

  /**
   * 激励广告的状态回调检测，有点击，展示，关闭，完成激励的回调
   */
  public void setRewardAdListener(GameRewardAdListener rewardAdListener) {
    // The field is read inside each event callback, so replacing it also affects ads already on
    // screen.
    this.rewardAdListener = rewardAdListener;
  }

  /**
   * 激励广告的加载回调检测，有加载成功，失败的回调
   */
  public void setRewardAdLoadListener(AdLoadListener rewardAdListener) {
    // Both tiers share this listener, so one loadRewardAd can yield up to two results, one per
    // loader, and neither callback says which tier it came from.
    if (rewardHighAdLoader != null) {
      rewardHighAdLoader.setAdLoadListener(rewardAdListener);
    }
    if (rewardLowAdLoader != null) {
      rewardLowAdLoader.setAdLoadListener(rewardAdListener);
    }
  }
}
