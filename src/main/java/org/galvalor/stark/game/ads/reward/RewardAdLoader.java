/*
 * Loads Stark reward video ads for one price tier (HIGH or LOW) and places each loaded ad into the
 * shared RewardAdCache. loadAd first checks a gate. It then resolves the placement id, unit id and
 * default strategy from AdParamUnit, builds a RewardVideoAd whose options carry the cache's ad
 * info list, and starts it. A successful load wraps and enqueues the ad, then calls loadAd again
 * while the tier's cache is not yet full. A failure hands off to LoadRetryStrategy, whose callback
 * posts a RETRY load to the main looper. The loader keeps only its latest RewardVideoAd, which the
 * gate uses to refuse overlapping loads.
 */
package org.galvalor.stark.game.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameRewardWrapperAd;
import org.galvalor.stark.game.ads.cache.RewardAdCache;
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
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardAdOptions;
import org.galvalor.stark.openapi.RewardVideoAd;

public class RewardAdLoader {
  private static final String TAG = "Stark.Game.RewardAdLoader";
  private static final boolean DEBUG = false;
  /**
   * Receives onAdFail or onAdLoadSuccess for each finished attempt, and also onAdFail when an id
   * is missing; RewardAdManager sets the same instance on both tiers.
   */
  private AdLoadListener mAdLoadListener;
  private LoadRetryStrategy mLoadRetryStrategy;
  private StrategyType strategyType;
  private RewardVideoAd rewardVideoAd;
  private Handler handler;
  private String rewardAdLoaderTag;
  /**
   * Elapsed-realtime stamp taken just before load(); both the fail time and the loaded time are
   * measured against it for fill logging.
   */
  private long rewardAdLoadTime;
  private long rewardAdLoadedTime;
  private long rewardAdFailTime;

  public RewardAdLoader(StrategyType strategyType) {
    // Bound to the main looper, so retry callbacks always run loadAd on the main thread.
    handler = new Handler(Looper.getMainLooper());
    mLoadRetryStrategy = new LoadRetryStrategy();
    this.strategyType = strategyType;
  }

  public void setAdLoadListener(AdLoadListener adLoadListener) {
    mAdLoadListener = adLoadListener;
  }

  private void afterSuccessResetConfig() {
    if (mLoadRetryStrategy != null) {
      // Lets the retry strategy reset its state for this tier's ad type after a fill.
      mLoadRetryStrategy.resetConfigAfterLoadSuccess(StarkContext.sContext, getAdtype());
    }
  }

  private void afterFailRetryLoad() {
    if (mLoadRetryStrategy != null) {
      mLoadRetryStrategy
          .startRetryLoad(StarkContext.sContext, getAdtype(), new IRetryLoadListener() {
            @Override
            public void retryLoad() {
              // The retry is posted rather than run inline, so loadAd runs on the main looper; the
              // null argument means no extra ad info is added to the cache list.
              handler.post(new Runnable() {
                @Override
                public void run() {
                  loadAd(LoadType.RETRY, null);
                }
              });
            }
          });
    }
  }

  private int getAdtype() {
    // Ad type key handed to LoadRetryStrategy; HIGH maps to 1000 and every other tier, including
    // LOW, to 1001.
    return strategyType == StrategyType.HIGH ? 1000 : 1001;
  }

  public void loadAd(final LoadType loadType, SingleAdsInfo singleAdsInfo) {
    // check it first
    if (!checkLoadReward()) {
      // A refused load is silent, with no log and no listener callback, unlike the missing-id
      // exits below.
      return;
    }
    GameAlexLogger.logAdLoad(strategyType, loadType, MediationSource.STARK, AdType.REWARD);
    String placementId = AdParamUnit.getRewardAdPositionId(strategyType);
    // Without a placement id the attempt is logged as an invalid-parameter fill with zero duration
    // and reported to the listener, and no retry is scheduled.
    if (TextUtils.isEmpty(placementId)) {
      GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.REWARD,
          AdErrorCode.NETWORK_INVALID_PARAMETER.code, 0L);
      if (mAdLoadListener != null) {
        mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.toString());
      }
      return;
    }
    String defaultStrategy = AdParamUnit.getRewardAdDefaultStrategy(strategyType);
    // The LOW tier's default strategy is combined with the HIGH tier's through
    // collisionForAdStrategy before use; HIGH uses its own unchanged.
    if (strategyType.equals(StrategyType.LOW)) {
      defaultStrategy = AdStrategyUtils
          .collisionForAdStrategy(defaultStrategy,
              AdParamUnit.getRewardAdDefaultStrategy(StrategyType.HIGH));
    }
    String adUnitId = AdParamUnit.getRewardUnitId(strategyType);

    if (TextUtils.isEmpty(adUnitId)) {
      GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.REWARD,
          AdErrorCode.NETWORK_INVALID_PARAMETER.code, 0L);
      if (mAdLoadListener != null) {
        mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.toString());
      }
      return;
    }

    // The cache's ad info list, plus the caller's SingleAdsInfo when one is given (after an
    // impression), becomes the request's game ad cache type.
    ArrayList<SingleAdsInfo> cache = RewardAdCache.getInstance().getCachedAdsInfo();
    if (singleAdsInfo != null) {
      cache.add(singleAdsInfo);
    }

    rewardVideoAd = new RewardVideoAd.Builder(StarkContext.sContext, adUnitId, placementId)
        .withRewardOptions(
            new RewardAdOptions.Builder().setDefaultStrategy(defaultStrategy).setGameAdCacheType(cache)
                .build())
        .build();
    rewardVideoAd.setAdListener(new RewardAdListener() {
      @Override
      public void onAdFail(AdErrorCode errorCode) {
        rewardAdFailTime = SystemClock.elapsedRealtime();
        GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.REWARD,
                errorCode.code,
                TimeUtil.getTakeTime(rewardAdLoadTime, rewardAdFailTime));
        if (mAdLoadListener != null) {
          mAdLoadListener.onAdFail(errorCode.toString());
        }
        // A retry follows every load failure the SDK reports, but not the missing-id exits above.
        afterFailRetryLoad();
      }

      @Override
      public void onAdLoaded(RewardVideoAd rewardVideoAd) {
        // Copied before the chained loadAd below, which overwrites rewardAdLoadTime with the new
        // request's start, so the logged duration belongs to this request.
        long loadStartTime = rewardAdLoadTime;
        if (rewardVideoAd != null) {
          GameRewardWrapperAd gameRewardWrapperAd = new GameRewardWrapperAd();
          gameRewardWrapperAd.setRewardVideoAd(rewardVideoAd);
          gameRewardWrapperAd.setLoadType(loadType);
          gameRewardWrapperAd.setStrategyType(strategyType);
          RewardAdCache.getInstance()
              .enqueuedAd(AdType.REWARD, strategyType, gameRewardWrapperAd);
          // Chaining keeps loading until isEnoughCache reports the tier full, at which point
          // checkLoadReward refuses the next call and the chain stops.
          boolean needMoreCache = !RewardAdCache.getInstance().isEnoughCache(strategyType);
          if (needMoreCache) {
            loadAd(LoadType.NORMAL, null);
          }
        }
        rewardAdLoadedTime = SystemClock.elapsedRealtime();
        GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.REWARD, "200",
                TimeUtil.getTakeTime(loadStartTime, rewardAdLoadedTime));
        afterSuccessResetConfig();
        if (mAdLoadListener != null) {
          mAdLoadListener.onAdLoadSuccess();
        }
      }
    });
    // Stamped after the listener is attached and just before load(), so logged durations exclude
    // building the request.
    rewardAdLoadTime = SystemClock.elapsedRealtime();
    rewardVideoAd.load();
  }

  private boolean checkLoadReward() {
    // A load proceeds only with a context, the tier enabled, its cache short of enough ads, and
    // this loader's current ad not still loading. For example, a full HIGH cache blocks HIGH loads
    // while LOW can still load.
    return StarkContext.sContext != null &&
        AdParamUnit.getRewardAdEnable(strategyType) &&
        !RewardAdCache.getInstance().isEnoughCache(strategyType) &&
        // no load already in progress
        (rewardVideoAd == null || !rewardVideoAd.isLoading());
  }
}
