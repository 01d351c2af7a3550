/*
 * Wraps Facebook Audience Network rewarded video for the Stark reward pipeline. init and each load
 * make sure the Audience Network SDK is initialized. loadAd creates a
 * FacebookStaticRewardedVideoAd, which is both the loader and the result, since onStarkAdSucceed
 * returns the object itself. Its onStarkAdLoad applies the FbSourceHelper gates, replaces any
 * previous RewardedVideoAd and sends the request. The listener turns SDK events into the base
 * class's fail, succeed, click, display, reward and dismiss notifications. show hands playback to
 * the main thread.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;

public class FacebookReward extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {

    private static final String TAG = "Stark.FacebookReward";
    public static final boolean DEBUG = false;

    /**
     * Replaced on each loadAd call; destroy reaches only the latest instance.
     */
    private FacebookStaticRewardedVideoAd mFacebookRewardedVideoAd;

    @Override
    public void init(Context context) {
        super.init(context);

        // Initializes the Audience Network SDK only when it is not yet initialized for this
        // context.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.initialize(context);
        }
    }

    @Override
    public String getSourceTag() {
        return "an";
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener listener) {
        mFacebookRewardedVideoAd = new FacebookStaticRewardedVideoAd(context, requestParameter, listener);
        mFacebookRewardedVideoAd.load();
    }

    @Override
    public boolean isSupport() {
        boolean support = true;
        try {
            // Any Throwable while loading the class means the rewarded SDK is not available, so
            // the method returns false.
            Class clazz = Class.forName("com.facebook.ads.RewardedVideoAd");
            if (clazz == null) {
                support = false;
            }
        } catch (Throwable t) {
            support = false;
        }
        return support;
    }

    @Override
    public String getSourceParseTag() {
        // The reward adapter uses "anr" as its parse tag, while its source tag stays "an".
        return "anr";
    }

    @Override
    public void destroy() {
        if (mFacebookRewardedVideoAd != null) {
            mFacebookRewardedVideoAd.destroy();
        }
    }


    static class FacebookStaticRewardedVideoAd extends BaseStaticRewardAd<RewardedVideoAd> {

        private RewardedVideoAd mRewardedVideoAd;

        /**
         * Used by show so that playback always starts on the main thread.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        /**
         * Set on the first impression log and never reset, so it stays true for the life of this
         * object.
         */
        private boolean isDisplayed;

        public FacebookStaticRewardedVideoAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener listener) {
            super(context, requestParameter, listener);
        }

        @Override
        public void setContentAd(RewardedVideoAd rewardedVideoAd) {

        }

        @Override
        public BaseStaticRewardAd<RewardedVideoAd> onStarkAdSucceed(RewardedVideoAd rewardedAd) {
            // This object is both loader and result, so a success returns the object itself.
            return this;
        }

        @Override
        public void onStarkAdLoad() {
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }

            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            // Initializes the SDK here as well, in case init was not called for this context.
            if (!AudienceNetworkAds.isInitialized(mContext)) {
                AudienceNetworkAds.initialize(mContext);
            }

            // Destroys the ad from an earlier load before creating a new one, so repeated loads do
            // not keep old instances alive.
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy();
            }
            mRewardedVideoAd = new RewardedVideoAd(mContext, mPlacementId);
            mRewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    final AdErrorCode resultCode;
                    // Same mapping as the native adapter, with one extra code mapped to
                    // MEDIATION_INTERNAL_ERROR; a too-frequent error is also recorded through
                    // FbSourceHelper.
                    switch (adError.getErrorCode()) {
                        case AdError.SERVER_ERROR_CODE:
                            resultCode = AdErrorCode.SERVER_ERROR;
                            break;
                        case AdError.INTERNAL_ERROR_CODE:
                            resultCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case AdError.NETWORK_ERROR_CODE:
                            resultCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case AdError.NO_FILL_ERROR_CODE:
                            resultCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                            resultCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                        case 3001:
                            resultCode = AdErrorCode.MEDIATION_INTERNAL_ERROR;
                            break;
                        default:
                            resultCode = AdErrorCode.UNSPECIFIED;
                    }
                    fail(resultCode);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    succeed(mRewardedVideoAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    notifyAdClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    isDisplayed = true;
                    notifyAdDisplayed();
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // The reward is reported with a default RewardTerm when the video completes;
                    // closing the video separately reports a dismissal.
                    notifyRewarded(new RewardTerm());
                }

                @Override
                public void onRewardedVideoClosed() {
                    notifyAdDismissed();
                }
            });

            mRewardedVideoAd.loadAd();
            // Records the load time right after the request is sent.
            FbSourceHelper.setSourceLoadTime();
        }

        @Override
        public void onStarkAdDestroy() {
            // Nulls the field after destroy, so isAdLoaded returns false, show does nothing and
            // isExpired falls back to the base class.
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy();
                mRewardedVideoAd = null;
            }
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void destroy() {
            super.destroy();
        }

        @Override
        public void show() {
            try {
                // Posts to the main thread and plays only if the ad is still present and loaded
                // when the task runs; otherwise the call is silently dropped.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded()) {
                            mRewardedVideoAd.show();
                        }
                    }
                });
            } catch (Exception e){

            }
        }

        @Override
        public boolean isAdLoaded() {
            return mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded();
        }

        @Override
        public boolean isDisplayed() {
            return isDisplayed;
        }

        @Override
        public boolean isExpired() {
            // While an ad is held, expiry follows the SDK's invalidation flag; otherwise the base
            // class decides.
            return mRewardedVideoAd != null ? mRewardedVideoAd.isAdInvalidated() : super.isExpired();
        }
    }
}
