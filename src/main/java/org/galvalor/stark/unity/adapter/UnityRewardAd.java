/*
 * Adapts Unity Ads rewarded video to the Stark custom-network API: loadAd caches the game ID in a
 * static field and starts a UnityStaticRewardAd, whose load registers a reward callback on the
 * shared UnityAdListener and succeeds immediately or on the matching ready callback. show runs
 * UnityAds.show on the main thread and publishes the ad in UnityStatic.unityReward, which the
 * finish callback uses to grant the reward and report dismissal.
 */
package org.galvalor.stark.unity.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class UnityRewardAd extends
    BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {

  public static final  boolean            DEBUG    = false;
  public static final  String             TAG      = "Stark.UnityRewardAd";
  private static final String             GAME_ID  = "reward.sdk.unity.gameid";
  private static       String             gameId;
  private              UnityStaticRewardAd unityStaticRewardAd;

  @Override
  public void loadAd(Context context, RewardRequestParameter parameter,
      CustomEventRewardListener listener) {
    if (TextUtils.isEmpty(gameId)) {
      try {
        gameId = String.valueOf(AppUtils
            .getMetaDataInt(context, GAME_ID));
      } catch (Exception e) {
      }
    }

    unityStaticRewardAd = new UnityStaticRewardAd(context, parameter, listener, gameId);
    unityStaticRewardAd.load();
  }

  /**
   * Runs only while Unity Ads is not initialized: it re-reads the game ID, commits GDPR consent
   * metadata, then initializes with the shared listener. A null activity skips initialization, and
   * any exception is swallowed.
   */
  private void init(Activity activity) {
    if (!UnityAds.isInitialized()) {
      try {
        gameId = String.valueOf(AppUtils
            .getMetaDataInt(activity, GAME_ID));

        if (activity != null) {
          MetaData gdprMetaData = new MetaData(activity.getApplication());
          gdprMetaData.set("gdpr.consent", StarkConsentSupport.isPersonalizedAdEnable());
          gdprMetaData.commit();

          UnityAds.initialize(activity, gameId, UnityAdListener.getInstance());
        }
      } catch (Exception e) {
        // not config gameId
      }
    }
  }

  @Override
  public void initActivity(Activity activity) {
    super.initActivity(activity);
    init(activity);
  }

  @Override
  public void destroy() {
    if(unityStaticRewardAd!=null){
      unityStaticRewardAd.destroy();
    }
  }

  @Override
  public String getSourceTag() {
    return "un";
  }

  @Override public String getSourceParseTag() {
    return "unr";
  }

  @Override
  public boolean isSupport() {
    try {
      if (Class.forName("com.unity3d.ads.UnityAds") != null) {
        return true;
      }
    } catch (Throwable e) {
    }
    return false;
  }

  static class UnityStaticRewardAd extends BaseStaticRewardAd<UnityStaticRewardAd> {

    private Handler uiHandler;
    private String  gameId;
    /**
     * True from the moment a load registers its listener until the first success, an immediate
     * no-fill or destroy; both success paths clear it before succeed, so succeed runs at most once
     * per load.
     */
    private boolean         isUnityRewardLoaded;
    /**
     * Placement captured at load time and used for the ready match, isAdLoaded and show, while
     * click, start and finish compare against mPlacementId.
     */
    private String          placementId;

    public UnityStaticRewardAd(Context context, RewardRequestParameter parameter,
        CustomEventRewardListener listener, String gameId) {
      super(context, parameter, listener);
      uiHandler = new Handler(Looper.getMainLooper());
      this.gameId = gameId;
    }

    @Override
    public void setContentAd(UnityStaticRewardAd unityStaticRewardAd) {
    }

    @Override
    public void onStarkAdLoad() {
      final Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();

      if (activity == null) {
        // activity 导致
        fail(AdErrorCode.CONTEXT_ERROR);
        return;
      }

      placementId = getPlacementId();

      // Replaces any earlier reward listener on the singleton; the interstitial listener stored
      // there is kept and receives the same Unity callbacks.
      UnityAdListener.getInstance().setRewardAdListener(new UnityRewardAdListener() {
        @Override
        public void onAdLoadSuccess(String placeId) {
          if (placeId.equals(placementId) && isUnityRewardLoaded) {
            isUnityRewardLoaded = false;
            succeed(UnityStaticRewardAd.this);
          }
        }

        // Every Unity error reaches this, whatever placement it concerns and whether or not a load
        // is pending, and is mapped to an AdErrorCode as in the interstitial adapter.
        @Override
        public void onAdFail(UnityAds.UnityAdsError unityAdsError, String s) {
          AdErrorCode adErrorCode;
          switch (unityAdsError) {
            case AD_BLOCKER_DETECTED:
              adErrorCode = AdErrorCode.AD_BLOCKER_DETECTED;
              break;
            case INTERNAL_ERROR:
              adErrorCode = AdErrorCode.INTERNAL_ERROR;
              break;
            case DEVICE_ID_ERROR:
              adErrorCode = AdErrorCode.DEVICE_ID_ERROR;
              break;
            case FILE_IO_ERROR:
              adErrorCode = AdErrorCode.FILE_IO_ERROR;
              break;
            case INIT_SANITY_CHECK_FAIL:
              adErrorCode = AdErrorCode.INIT_SANITY_CHECK_FAIL;
              break;
            case INITIALIZE_FAILED:
              adErrorCode = AdErrorCode.STARK_SDK_NOT_INIT;
              break;
            case VIDEO_PLAYER_ERROR:
              adErrorCode = AdErrorCode.VIDEO_PLAYER_ERROR;
              break;
            case INVALID_ARGUMENT:
              adErrorCode = AdErrorCode.INVALID_ARGUMENT;
              break;
            case SHOW_ERROR:
              adErrorCode = AdErrorCode.SHOW_ERROR;
              break;
            case NOT_INITIALIZED:
              adErrorCode = AdErrorCode.AD_SOURCE_NOT_INIT;
              break;
            default:
              adErrorCode = AdErrorCode.UNSPECIFIED;
          }
          fail(adErrorCode);
        }

        // Worked cases: COMPLETED sends notifyRewarded with a new RewardTerm and then
        // notifyAdDismissed; SKIPPED sends only the dismissal; ERROR sends neither. Each
        // notification is skipped while no reward ad has been shown.
        @Override
        public void onAdsFinish(String s, UnityAds.FinishState finishState) {
          if (s.equals(mPlacementId)) {
            if (finishState == UnityAds.FinishState.COMPLETED) {
              //你可以获得奖励
              if (UnityStatic.unityReward != null) {
                RewardTerm rewardTerm = new RewardTerm();
                UnityStatic.unityReward.notifyRewarded(rewardTerm);
              }
            }
            if (finishState != UnityAds.FinishState.ERROR) {
              // 通知调用关闭接口
              if (UnityStatic.unityReward != null) {
                UnityStatic.unityReward.notifyAdDismissed();
              }
            }
          }
        }

        @Override public void onAdsClick(String s) {
          // Events go to the ad published by the latest show, not necessarily the one that
          // registered this callback.
          if (UnityStatic.unityReward == null) {
            return;
          }
          if (s.equals(mPlacementId)) {
            UnityStatic.unityReward.notifyAdClicked();
          }
        }

        @Override public void onAdOpen(String s) {
          if (UnityStatic.unityReward == null) {
            return;
          }
          if (s.equals(mPlacementId)) {
            UnityStatic.unityReward.notifyAdDisplayed();
          }
        }
      });

      isUnityRewardLoaded = true;

      // Initialized and ready succeeds now; initialized but not ready fails with NETWORK_NO_FILL;
      // otherwise initialization starts and the still-set flag lets a matching onUnityAdsReady
      // finish the load.
      if (UnityAds.isInitialized()) {
        if (UnityAds.isReady(getPlacementId())) {
          if (isUnityRewardLoaded) {
            isUnityRewardLoaded = false;
            succeed(UnityStaticRewardAd.this);
          }
        } else {
          isUnityRewardLoaded = false;
          fail(AdErrorCode.NETWORK_NO_FILL);
        }
      } else {
        UnityAds.initialize(activity, gameId, UnityAdListener.getInstance());
      }
    }

    @Override
    public Boolean onStarkAdError(AdErrorCode errorCode) {
      return false;
    }

    @Override
    public void onStarkAdDestroy() {
      // Disarming the flag keeps a late ready callback from calling succeed; the static slot is
      // cleared only if it still holds this ad, so a newer shown ad stays reachable.
      isUnityRewardLoaded = false;
      if (UnityStatic.unityReward == this) {
        UnityStatic.unityReward = null;
      }
    }

    @Override
    public StarkAdType onStarkAdStyle() {
      return StarkAdType.TYPE_REWARD;
    }

    @Override
    public BaseStaticRewardAd<UnityStaticRewardAd> onStarkAdSucceed(UnityStaticRewardAd ad) {
      return this;
    }

    @Override public boolean isAdLoaded() {
      return UnityAds.isReady(placementId);
    }

    @Override
    public void show() {
      try {
        // Readiness and the activity are checked when the runnable runs on the main thread; if
        // either fails, nothing is shown and no callback follows.
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            if (UnityAds.isReady(placementId)) {
              try {
                Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                if (activity != null) {
                  // Published before UnityAds.show so the callbacks it triggers reach this ad.
                  UnityStatic.unityReward = UnityStaticRewardAd.this;
                  UnityAds.show(activity, placementId);
                }
              } catch (Exception e) {
              }
            }
          }
        });
      } catch (Exception e) {
      }
    }
  }
}
