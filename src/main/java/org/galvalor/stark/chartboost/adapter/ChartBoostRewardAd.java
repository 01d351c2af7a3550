/*
 * Adapts the Chartboost SDK's rewarded video to the mediation layer. loadAd creates a
 * ChartBoostStaticRewardAd and starts its load, which reads the app credentials from manifest
 * metadata, starts the SDK on the main activity and caches the placement's video. Load results
 * arrive through the shared ChartboostAdListener, where each load installs its own
 * ChartboostRewardAdListener, so only the latest ad sees cache and failure events. show() stores
 * the ad in ChartBoostStatic.chartReward before playing it, and display, click, reward and dismiss
 * events are delivered to the ad stored there.
 */
package org.galvalor.stark.chartboost.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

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

@SuppressLint("LongLogTag")
public class ChartBoostRewardAd
 extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {
    public static final String TAG = "Stark.ChartBoostRewardAd";
    public static final boolean DEBUG = false;
    private ChartBoostStaticRewardAd chartBoostStaticRewardAd;

    /**
     * Reports true exactly when the Chartboost class loads; any Throwable from the lookup, such as
     * from a missing SDK, yields false.
     */
    @Override
    public boolean isSupport() {
        try {
            if (Class.forName("com.chartboost.sdk.Chartboost") != null) {
                return true;
            }
        } catch (Throwable t) {
            return false;
        }
        return false;
    }

    @Override
    public String getSourceParseTag() {
        return "cbr";
    }

    @Override
    public String getSourceTag() {
        return "cb";
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter parameter,
                          CustomEventRewardListener customEventRewardListener) {
        // A new ad object replaces the old one on each call, so destroy() only reaches the latest.
        chartBoostStaticRewardAd = new ChartBoostStaticRewardAd(context, parameter, customEventRewardListener);
        chartBoostStaticRewardAd.load();
    }

    @Override
    public void destroy() {
        if (chartBoostStaticRewardAd != null) {
            chartBoostStaticRewardAd.destroy();
        }
    }

    static class ChartBoostStaticRewardAd extends BaseStaticRewardAd<ChartBoostStaticRewardAd> {

        //仅用于 Chartboost.startWithAppId
        private String appId;
        private String appSignature;
        private Context mContext;
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        /**
         * Set by the first cache callback matching this placement after a load, so repeated cache
         * callbacks don't call succeed() twice; cleared at the start of each load.
         */
        private boolean isLoaded = false;

        public ChartBoostStaticRewardAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener listener) {
            super(context, requestParameter, listener);
            mContext = context;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void onStarkAdLoad() {
            // Reset before the activity check, so even a load that fails at once starts from
            // not-loaded.
            isLoaded = false;
            final Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (activity == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            try {
                // A missing metadata value stays null rather than becoming the text "null", and
                // TextUtils.isEmpty rejects it below; a stored value that is literally "null" is
                // rejected by the string comparison.
                Object appIdValue = AppUtils.getMetaDataString(mContext, "chartboost_api_appkey");
                appId = appIdValue == null ? null : String.valueOf(appIdValue);
                Object appSignatureValue = AppUtils.getMetaDataString(mContext, "chartboost_api_appsign");
                appSignature = appSignatureValue == null ? null : String.valueOf(appSignatureValue);
            } catch (Exception e) {
            }

            // Consent is applied on every load, ahead of the credential check, so it reaches the
            // SDK even if this load then fails.
            Chartboost.CBPIDataUseConsent consent = StarkConsentSupport.isPersonalizedAdEnable() ? Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL : Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL;

            Chartboost.setPIDataUseConsent(mContext, consent);

            if (TextUtils.isEmpty(appId)
             || TextUtils.isEmpty(appSignature) || "null".equals(appId) || "null".equals(appSignature)) {
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }

            // The SDK must be started and the shared delegate plus this ad's listener installed
            // before cacheRewardedVideo, so that the cache result finds a listener. Automatic
            // activity callbacks are off, so onCreate and onStart are forwarded here for the main
            // activity, and onDestroy in onStarkAdDestroy.
            Chartboost.startWithAppId(activity, appId, appSignature);
            Chartboost.setActivityCallbacks(false);
            Chartboost.setDelegate(ChartboostAdListener.getInstance());
            setAdListener();
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.cacheRewardedVideo(getPlacementId());
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void setContentAd(ChartBoostStaticRewardAd ad) {
        }

        @Override
        public BaseStaticRewardAd<ChartBoostStaticRewardAd> onStarkAdSucceed(
         ChartBoostStaticRewardAd ad) {
            return this;
        }

        @Override
        public boolean isAdLoaded() {
            // Queries the SDK's cache for the placement rather than isLoaded.
            return Chartboost.hasRewardedVideo(mPlacementId);
        }

        @Override
        public void onStarkAdDestroy() {
            Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (activity != null) {
                Chartboost.onDestroy(activity);
            }
        }

        @Override
        public void show() {
            try {
                // Playback is posted to the main thread; the ad is stored in the static slot just
                // before showing, so later display, click, reward and dismiss events reach it, and
                // nothing happens if no video is cached.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Chartboost.hasRewardedVideo(getPlacementId())) {
                            ChartBoostStatic.chartReward =
                             ChartBoostStaticRewardAd.this;
                            Chartboost.showRewardedVideo(getPlacementId());
                        }
                    }
                });
            } catch (Exception ignore) {
            }
        }

        private void setAdListener() {
            // Replaces any rewarded listener in the singleton, so an earlier ad stops receiving
            // load results.
            ChartboostAdListener.getInstance().setRewardAdListener(
             new ChartboostRewardAdListener() {


                 @Override
                 public void onAdLoadSuccess(String placementId) {
                     // For example, loading placement "A" and receiving a cache event for "B"
                     // leaves the load pending, and a second event for "A" after success is
                     // ignored.
                     if (TextUtils.equals(getPlacementId(), placementId) && !isLoaded) {
                         isLoaded = true;
                         succeed(ChartBoostStaticRewardAd.this);
                     }
                 }

                 @Override
                 public void onAdsClick(String placementId) {
                     if (ChartBoostStatic.chartReward != null) {
                         ChartBoostStatic.chartReward.notifyAdClicked();
                     }
                 }

                 @Override
                 public void onAdsReward(String placementId) {
                     // The listener carries no reward amount, so a default RewardTerm is reported;
                     // like the other display events it goes to the ad last shown, not the ad that
                     // installed this listener.
                     if (ChartBoostStatic.chartReward != null) {
                         RewardTerm term = new RewardTerm();
                         ChartBoostStatic.chartReward.notifyRewarded(term);
                     }
                 }

                 @Override
                 public void onAdFail(String placementId, CBError.CBImpressionError error) {
                     // No placement comparison is made, so any rewarded load failure the singleton
                     // forwards fails this ad. NO_AD_FOUND, for instance, maps to NETWORK_NO_FILL;
                     // errors outside the four listed map to UNSPECIFIED.
                     AdErrorCode errorCode;
                     switch (error) {
                         case INTERNET_UNAVAILABLE:
                             errorCode = AdErrorCode.CONNECTION_ERROR;
                             break;
                         case NO_AD_FOUND:
                             errorCode = AdErrorCode.NETWORK_NO_FILL;
                             break;
                         case TOO_MANY_CONNECTIONS:
                             errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                             break;
                         case INVALID_LOCATION:
                             errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                             break;
                         default:
                             errorCode = AdErrorCode.UNSPECIFIED;
                             break;
                     }
                     fail(errorCode);
                 }

                 @Override
                 public void onAdOpen(String placementId) {
                     // Dropped when no ad has been shown yet, since the static slot is still null.
                     if (ChartBoostStatic.chartReward != null) {
                         ChartBoostStatic.chartReward.notifyAdDisplayed();
                     }
                 }

                 @Override
                 public void onAdsClose(String placementId) {
                     if (ChartBoostStatic.chartReward != null) {
                         ChartBoostStatic.chartReward.notifyAdDismissed();
                     }
                 }

             });
        }
    }
}
