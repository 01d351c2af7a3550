/*
 * Adapts the StartApp SDK's rewarded video to the Stark reward pipeline. init queues SDK setup
 * onto the main looper through mHandler, and initStartApp then runs it there with the app id from
 * manifest metadata. Each loadAd builds a new StartAppStaticRewardAd. Its onStarkAdLoad records
 * consent, attaches a video-completion listener and requests a REWARDED_VIDEO ad, whose outcome
 * goes to succeed or fail. show displays the ad only once the SDK reports it ready.
 * DisplayListener turns the SDK's display callbacks into Stark notifications, while the reward
 * comes from the video listener.
 */
package org.galvalor.stark.startapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class StartAppRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.StartAppReward";
    private Context mContext;
    private StartAppStaticRewardAd startappStaticRewardAd;

    public static final int START_APP_INIT = 1;
    /**
     * Bound to the main looper, so initStartApp runs on the main thread whichever thread calls
     * init; message codes other than START_APP_INIT are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_APP_INIT:
                    initStartApp();
                    break;
                default:
                    break;
            }
        }
    };

    /**-------------------------API KEY ---------------------------------*/
    private static final String APP_ID = "startapp_api_appid";
    /**-------------------------API KEY ---------------------------------*/

    @Override
    public boolean isSupport() {
        // Class.forName either returns a class or throws, so the result is true exactly when the
        // StartApp SDK class can be loaded; any Throwable, including a linkage error, yields
        // false.
        try {
            Class clazz = Class.forName("com.startapp.android.publish.adsCommon.StartAppAd");
            if (clazz != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.mContext = context;
        // Only queues the SDK setup; it runs later, when the main looper handles START_APP_INIT,
        // after init has already returned.
        mHandler.sendEmptyMessage(START_APP_INIT);
    }

    private void initStartApp() {
        try {
            // The app id is read as an int from the manifest metadata and turned into a String.
            // Any Throwable from the read or from StartAppSDK.init is logged and not rethrown,
            // so init never reports a failure to its caller.
            String appid = AppUtils.getMetaDataInt(mContext, APP_ID).toString();
            StartAppSDK.init(mContext, appid, DEBUG);
        } catch (Throwable e) {
            Log.e(TAG, "StartApp SDK init failed", e);
        }
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener customEventRewardListener) {
        // Each call replaces the previous wrapper, so destroy reaches only the most recently
        // loaded ad.
        startappStaticRewardAd = new StartAppStaticRewardAd(context, requestParameter, customEventRewardListener);
        startappStaticRewardAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "sar";
    }

    @Override
    public String getSourceTag() {
        return "sa";
    }

    @Override
    public void destroy() {
        if (startappStaticRewardAd != null) {
            startappStaticRewardAd.destroy();
        }
    }

    static class StartAppStaticRewardAd extends BaseStaticRewardAd<StartAppAd> {

        private StartAppAd startAppAd;
        private Context context;

        public StartAppStaticRewardAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener customEventRewardListener) {
            super(context, requestParameter, customEventRewardListener);
            this.context = context;
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            // Consent is pushed to the SDK before every load, stamped with the current time and
            // taken from the Stark personalized-ad switch.
            StartAppSDK.setUserConsent(context, "pas", System.currentTimeMillis(),
                    StarkConsentSupport.isPersonalizedAdEnable());
            startAppAd = new StartAppAd(context);
            // The completion listener is attached before loading, so a finished video reports a
            // reward with a fresh RewardTerm.
            startAppAd.setVideoListener(new VideoListener() {
                @Override
                public void onVideoCompleted() {
                    notifyRewarded(new RewardTerm());
                }
            });
            startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    succeed(startAppAd);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    // Every failure to receive an ad is reported as no fill, whatever cause the
                    // SDK had.
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            });
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public BaseStaticRewardAd<StartAppAd> onStarkAdSucceed(StartAppAd startAppAd) {
            return this;
        }

        @Override
        public void setContentAd(StartAppAd ad) {
        }

        @Override
        public void onStarkAdDestroy() {
            // Dropping the reference makes isAdLoaded return false and show do nothing afterwards.
            if (startAppAd != null) {
                startAppAd = null;
            }
        }

        @Override
        public boolean isAdLoaded() {
            return startAppAd != null ? startAppAd.isReady() : false;
        }

        @Override
        public void show() {
            // show does nothing unless an ad exists and the SDK says it is ready; exceptions from
            // showAd are swallowed, so a failed display sends no notification.
            if (startAppAd != null && startAppAd.isReady()) {
                try {
                    startAppAd.showAd(new DisplayListener());
                } catch (Exception e) {
                }

            }
        }

        /**
         * adNotDisplayed produces no notification, so only displayed, dismissed and clicked events
         * reach the Stark listener from here.
         */
        private class DisplayListener implements AdDisplayListener {
            @Override
            public void adHidden(Ad ad) {
                notifyAdDismissed();
            }

            @Override
            public void adDisplayed(Ad ad) {
                notifyAdDisplayed();
            }

            @Override
            public void adNotDisplayed(Ad ad) {
            }

            @Override
            public void adClicked(Ad ad) {
                notifyAdClicked();
            }
        }
    }
}
