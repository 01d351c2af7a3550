/*
 * Adapts Unity Ads interstitials to the Stark custom-network API. loadAd resolves the game ID into
 * a static field, builds a UnityStaticInterstitialAd and starts its load; that ad registers a
 * callback object on the shared UnityAdListener singleton and succeeds either at once, when Unity
 * already has the placement ready, or later from the ready callback. show posts UnityAds.show to
 * the main thread and publishes the shown ad in UnityStatic.unityInterstitial so click, start and
 * finish events reach it.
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
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class UnityInterstitial extends
    BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

  public static final  boolean            DEBUG    = false;
  public static final  String             TAG      = "Stark.UnityInterstitial";
  private static final String             GAME_ID  = "reward.sdk.unity.gameid";
  /**
   * Shared by every instance and by both loadAd and initActivity; it stays null when the first
   * meta-data read throws, and onStarkAdLoad then fails with NETWORK_INVALID_PARAMETER.
   */
  private static       String             gameId;
  private              UnityStaticInterstitialAd unityStaticInterstitialAd;

  @Override
  public void loadAd(Context context,
      InterstitialRequestParameter requestParameter,
      CustomEventInterstitialListener customEventInterstitialListener) {
    // The meta-data is read only while gameId is still empty, so later loads reuse the first
    // value; a failed read is dropped silently.
    if (TextUtils.isEmpty(gameId)) {
      try {
        gameId = String.valueOf(AppUtils.getMetaDataInt(context,
            GAME_ID));
      } catch (Exception e) {
      }
    }
    unityStaticInterstitialAd = new UnityStaticInterstitialAd(context, requestParameter,
        customEventInterstitialListener, gameId);
    unityStaticInterstitialAd.load();
  }

  @Override
  public void initActivity(Activity activity) {
    super.initActivity(activity);
    if (!UnityAds.isInitialized()) {
      try {
        gameId = String.valueOf(AppUtils.getMetaDataInt(activity,
            GAME_ID));
        if (activity != null) {
          // Consent is committed as Unity metadata before initialize, so the SDK has it from its
          // first start.
          MetaData gdprMetaData = new MetaData(activity.getApplication());
          gdprMetaData.set("gdpr.consent", StarkConsentSupport.isPersonalizedAdEnable());
          gdprMetaData.commit();
          UnityAds.initialize(activity, gameId, UnityAdListener.getInstance());
        }
      } catch (Exception e) {
      }
    }
  }

  @Override public String getSourceParseTag() {
    return "un1";
  }

  @Override
  public void init(Context context) {
    super.init(context);
  }

  @Override
  public void destroy() {
    if (unityStaticInterstitialAd != null) {
      unityStaticInterstitialAd.destroy();
    }
  }

  @Override
  public String getSourceTag() {
    return "un";
  }

  @Override
  public boolean isSupport() {
    try {
      // Class.forName either returns the class or throws, so this is true exactly when the Unity
      // Ads class can be loaded; Throwable also covers linkage errors.
      if (Class.forName("com.unity3d.ads.UnityAds") != null) {
        return true;
      }
    } catch (Throwable e) {
    }
    return false;
  }

  static class UnityStaticInterstitialAd extends
      BaseStaticInterstitialAd<UnityStaticInterstitialAd> {

    private Handler uiHandler;
    private String  gameId;
    /**
     * Set true just before a load is attempted and cleared on the first success or an immediate
     * failure. This makes succeed run at most once per load even if both the immediate check and
     * onUnityAdsReady fire.
     */
    private boolean         isUnityInterstitialLoaded;

    public UnityStaticInterstitialAd(Context context, InterstitialRequestParameter parameter,
        CustomEventInterstitialListener listener, String gameId) {
      super(context, parameter, listener);
      uiHandler = new Handler(Looper.getMainLooper());
      this.gameId = gameId;
    }

    @Override
    public void setContentAd(UnityStaticInterstitialAd unityStaticInterstitialAd) {
    }

    @Override
    public void onStarkAdLoad() {
      // A main activity is needed both to initialize Unity Ads below and later to show; without
      // one the load fails at once.
      Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
      if (activity == null) {
        // activity 导致
        fail(AdErrorCode.CONTEXT_ERROR);
        return;
      }
      if (TextUtils.isEmpty(gameId)) {
        fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
        return;
      }
      // setInterAdListener replaces any earlier interstitial listener on the singleton, so only
      // the most recently loading interstitial receives ready and error callbacks from then on.
      UnityAdListener.getInstance().setInterAdListener(new UnityInterAdListener() {
        @Override
        public void onAdLoadSuccess(String placeId) {
          if (placeId.equals(mPlacementId)) {
            if (isUnityInterstitialLoaded) {
              isUnityInterstitialLoaded = false;
              succeed(UnityStaticInterstitialAd.this);
            }
          }
        }

        // UnityAdListener forwards every Unity error here with no placement filter, and the flag
        // is not checked, so this ad fails on any error while its listener is registered. Unity's
        // INITIALIZE_FAILED is reported as STARK_SDK_NOT_INIT, NOT_INITIALIZED as
        // AD_SOURCE_NOT_INIT, and any unlisted value as UNSPECIFIED.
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

        @Override
        public void onAdsClick(String s) {
          // Click, start and finish go to the ad set by the latest show, not to the object owning
          // this callback; before any show the slot is null and the event is dropped.
          if (UnityStatic.unityInterstitial == null) {
            return;
          }
          if (s.equals(mPlacementId)) {
            UnityStatic.unityInterstitial.notifyAdClicked();
          }
        }

        @Override
        public void onAdOpen(String s) {
          if (UnityStatic.unityInterstitial == null) {
            return;
          }
          if (s.equals(mPlacementId)) {
            UnityStatic.unityInterstitial.notifyAdDisplayed();
          }
        }

        @Override
        public void onAdsFinish(String s, UnityAds.FinishState finishState) {
          if (UnityStatic.unityInterstitial == null) {
            return;
          }
          if (s.equals(mPlacementId)) {
            // SKIPPED and COMPLETED both report dismissal; an ERROR finish reports nothing.
            if (finishState != UnityAds.FinishState.ERROR) {
              UnityStatic.unityInterstitial.notifyAdDismissed();
            }
          }
        }
      });
      // Armed only after the listener is registered, so either the immediate check below or the
      // first matching ready callback can succeed.
      isUnityInterstitialLoaded = true;

      // Three outcomes: initialized and ready succeeds now; initialized but not ready fails with
      // NETWORK_NO_FILL without waiting; not initialized starts initialization and keeps the flag
      // set so a matching onUnityAdsReady completes the load.
      if (UnityAds.isInitialized()) {
        if (UnityAds.isReady(getPlacementID())) {
          if (isUnityInterstitialLoaded) {
            isUnityInterstitialLoaded = false;
            succeed(UnityStaticInterstitialAd.this);
          }
        } else {
          isUnityInterstitialLoaded = false;
          fail(AdErrorCode.NETWORK_NO_FILL);
        }
      } else {
        UnityAds.initialize(activity, gameId, UnityAdListener.getInstance());
      }
    }

    @Override
    public boolean onStarkAdError(AdErrorCode errorCode) {
      return false;
    }

    @Override
    public void onStarkAdDestroy() {
      // Disarming the flag stops a ready callback after destroy from calling succeed; the static
      // slot is cleared only while it still points to this ad, so destroying an older ad keeps a
      // newer shown one reachable.
      isUnityInterstitialLoaded = false;
      if (UnityStatic.unityInterstitial == this) {
        UnityStatic.unityInterstitial = null;
      }
    }

    @Override
    public StarkAdType onStarkAdStyle() {
      return StarkAdType.TYPE_INTERSTITIAL;
    }

    @Override
    public BaseStaticInterstitialAd<UnityStaticInterstitialAd> onStarkAdSucceed(
        UnityStaticInterstitialAd ad) {
      return this;
    }

    @Override public boolean isAdLoaded() {
      // This checks readiness of this ad's mPlacementId.
      return UnityAds.isReady(mPlacementId);
    }

    @Override
    public void show() {
      try {
        // The post returns at once; readiness and the activity are checked again when the runnable
        // runs, and if either fails nothing is shown and no callback follows.
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            if (UnityAds.isReady(mPlacementId)) {
              try {
                Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                if (activity != null) {
                  // Set before UnityAds.show so the start, click and finish callbacks that show
                  // triggers find this ad.
                  UnityStatic.unityInterstitial = UnityStaticInterstitialAd.this;
                  UnityAds.show(activity, mPlacementId);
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
