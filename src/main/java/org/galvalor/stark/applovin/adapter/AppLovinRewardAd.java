/*
 * Adapts an AppLovin incentivized interstitial to the Stark reward-ad framework. loadAd builds a
 * fresh inner static ad on the Stark global context and calls load on it. onStarkAdLoad pushes the
 * consent setting, creates the interstitial and preloads it, then reports succeed or a mapped fail
 * code. show posts the SDK display call to the main thread. Four listener fields turn display,
 * hide, click and playback events into the base class notify calls. Hiding the ad or destroying it
 * dismisses the interstitial and clears the field, so isAdLoaded is false until another load.
 */
package org.galvalor.stark.applovin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class AppLovinRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {
    public static final boolean DEBUG = false;
    public static final String TAG = "Stark.AppLovinRewardAd";

    /**
     * Replaced on every loadAd, so destroy reaches only the most recently loaded inner ad.
     */
    private AppLovinStaticRewardAd appLovinStaticRewardAd;

    @Override
    public void init(Context context) {
        super.init(context);
        // Runs AppLovin SDK initialization each time the framework calls init, after the base
        // class has set itself up.
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    public void initActivity(Activity activity) {
        super.initActivity(activity);
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener
            customEventRewardListener) {
        // Builds the ad on the Stark global context instead of the context passed in; that stored
        // context is later used to create and show the interstitial.
        appLovinStaticRewardAd = new AppLovinStaticRewardAd(StarkGlobalParameter.getStarkContext
                (), requestParameter, customEventRewardListener);
        appLovinStaticRewardAd.load();
    }

    @Override
    public String getSourceTag() {
        return "al";
    }

    @Override
    public String getSourceParseTag() {
        // Unlike the native adapter, the parse tag here differs from the source tag.
        return "alr";
    }

    @Override
    public void destroy() {
        if (appLovinStaticRewardAd != null) {
            appLovinStaticRewardAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Support depends only on whether the AppLovin interstitial class can be loaded;
            // catching Throwable also turns linkage errors into a false result.
            Class<?> aClass = Class.forName("com.applovin.adview.AppLovinIncentivizedInterstitial");
            if (aClass != null) {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    static class AppLovinStaticRewardAd extends BaseStaticRewardAd<AppLovinStaticRewardAd> {

        /**
         * Bound to the main looper, so show hands the display call to the UI thread whatever
         * thread it is called from.
         */
        private Handler uiHandler;
        private Context mContext;
        /**
         * Null before onStarkAdLoad runs and again after adHidden or onStarkAdDestroy.
         */
        private AppLovinIncentivizedInterstitial myIncent;

        public AppLovinStaticRewardAd(Context context, RewardRequestParameter
                requestParameter, CustomEventRewardListener customEventRewardListener) {
            super(context, requestParameter, customEventRewardListener);
            this.uiHandler = new Handler(Looper.getMainLooper());
            this.mContext = context;
        }

        @Override
        public boolean isAdLoaded() {
            // Ready only when an interstitial exists and the SDK reports it can display; once the
            // field is cleared on hide this returns false.
            return myIncent != null && myIncent.isAdReadyToDisplay();
        }

        @Override
        public void setContentAd(AppLovinStaticRewardAd content) {
        }

        @Override
        public BaseStaticRewardAd<AppLovinStaticRewardAd> onStarkAdSucceed(AppLovinStaticRewardAd content) {
            // The ad is this adapter itself, which is also what adReceived passes to succeed, so
            // no separate content object is built.
            return this;
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void onStarkAdLoad() {
            // Set before the interstitial is created, so the request carries the current Stark
            // personalization choice.
            AppLovinPrivacySettings.setHasUserConsent(StarkConsentSupport.isPersonalizedAdEnable(), mContext);
            // A null or empty placement id falls back to the context-only create call; any other
            // id is passed to create with the SDK instance for this context.
            if (!TextUtils.isEmpty(mPlacementId)) {
                myIncent = AppLovinIncentivizedInterstitial.create(mPlacementId, AppLovinSdk.getInstance(mContext));
            } else {
                myIncent = AppLovinIncentivizedInterstitial.create(mContext);
            }
            myIncent.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                    succeed(AppLovinStaticRewardAd.this);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    // Worked cases for the switch: 204 becomes NETWORK_NO_FILL, both -400 and -103
                    // become CONNECTION_ERROR, and any other value, such as -1, stays UNSPECIFIED.
                    AdErrorCode code = AdErrorCode.UNSPECIFIED;
                    // Map AppLovin SDK error codes to Stark error codes
                    switch (errorCode) {
                        case -500:
                            code = AdErrorCode.NETWORK_TIMEOUT;
                            break;
                        case -400:
                            code = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case -103:
                            code = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case 204:
                            code = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        default:
                            code = AdErrorCode.UNSPECIFIED;
                    }
                    fail(code);
                }
            });
        }

        @Override
        public void show() {
            try {
                // Readiness is checked again inside run because the ad may have been hidden or
                // destroyed between the call to show and the posted task running.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myIncent != null && mContext != null && myIncent.isAdReadyToDisplay()) {
                            try {
                                // Passes all four listener fields; an exception from the SDK is
                                // swallowed, so a failed display reports nothing to the framework.
                                myIncent.show(mContext, appLovinAdRewardListener, appLovinAdVideoPlaybackListener,
                                        appLovinAdDisplayListener,
                                        appLovinAdClickListener);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }


        /**
         * None of these callbacks report anything. The reward is reported from videoPlaybackEnded
         * instead, for a fully watched video.
         */
        AppLovinAdRewardListener appLovinAdRewardListener = new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

            }
        };

        AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {

            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                // A reward is sent only when the boolean argument is true; the double argument is
                // not read.
                if (b) {
                    notifyRewarded(new RewardTerm());
                }
            }
        };

        AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                notifyAdDisplayed();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // The dismiss notification goes out before the interstitial is released.
                notifyAdDismissed();
                // Release the shown ad once it is hidden
                if (myIncent != null) {
                    myIncent.dismiss();
                    // Clearing the field makes isAdLoaded false, so the same interstitial cannot
                    // be shown again without a new load.
                    myIncent = null;
                }
            }
        };

        AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                notifyAdClicked();
            }
        };

        @Override
        public void onStarkAdDestroy() {
            // Same release as adHidden; the null check makes a destroy after a hide do nothing.
            if (myIncent != null) {
                myIncent.dismiss();
                myIncent = null;
            }
        }
    }
}
