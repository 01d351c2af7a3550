/*
 * Adapts the IronSource interstitial API to the game mediation interfaces. initWithActivity starts
 * the SDK with the manifest app key and registers one InterstitialListener. loadAd requests an ad
 * and stamps the start time. The listener turns each SDK callback into a log event and a
 * main-thread call to the load listener or the interstitial event listener. Closing an ad triggers
 * a new load request.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AppkeyUtils;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class IronSourceInterstitial extends BaseInterstitialMediation {


    private static final String TAG = "Stark.Game.IronSourceInterstitial";
    private static final boolean DEBUG = false;

    /**
     * Receives impression, click and close events. It is set through setAdListener and may be
     * null.
     */
    private GameInterstitialAdListener mInterstitialEventListener;
    private Handler mUIhandler;
    private static final String APP_KEY = "com.ironsource.sdk.appKey";
    /**
     * Receives load success and failure. It is set through setAdLoaderListener and may be null.
     */
    private AdLoadListener mAdLoadListener;


    /**
     * The elapsedRealtime of the last load request, used as the start point for both fill-time
     * measurements below.
     */
    private long interAdLoadTime;
    private long interAdFailTime;
    private long interAdLoadedTime;

    /**
     * Listener calls are posted to this main-looper handler, so they run on the UI thread whatever
     * thread the SDK calls back on.
     */
    public IronSourceInterstitial() {
        mUIhandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Registered in initWithActivity. Each posted task reads the listener fields only when it
     * runs, so a listener set or cleared in between is the one used.
     */
    InterstitialListener mInterstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            interAdLoadedTime = SystemClock.elapsedRealtime();
            // The time from the request stamped in loadAd to this fill, as computed by
            // TimeUtil.getTakeTime.
            long fillTime = TimeUtil.getTakeTime(interAdLoadTime, interAdLoadedTime);

            GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.INTERSTITIAL, AdErrorCode.RESULT_0K.code, fillTime);

            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mAdLoadListener) {
                        mAdLoadListener.onAdLoadSuccess();
                    }
                }
            });

        }

        @Override
        public void onInterstitialAdLoadFailed(final IronSourceError ironSourceError) {
            // A failure with a null message is not logged, but it is still reported to the load
            // listener, which then receives null.
            if (ironSourceError.getErrorMessage() != null) {
                interAdFailTime = SystemClock.elapsedRealtime();
                long fillTime = TimeUtil.getTakeTime(interAdLoadTime, interAdFailTime);

                GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.INTERSTITIAL, ironSourceError.getErrorMessage(), fillTime);
            }

            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mAdLoadListener) {
                        mAdLoadListener.onAdFail(ironSourceError.getErrorMessage());
                    }
                }
            });
        }

        @Override
        public void onInterstitialAdOpened() {
            GameAlexLogger.logAdShow(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);

            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mInterstitialEventListener) {
                        mInterstitialEventListener.onAdImpressed();
                    }
                }
            });
        }

        @Override
        public void onInterstitialAdClosed() {
            // Logged on the SDK callback thread before the listener task runs.
            GameAlexLogger.logAdClose(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);

            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mInterstitialEventListener) {
                        mInterstitialEventListener.onAdClosed();
                    }
                }
            });

            // Requests the next ad right after a close. loadAd ignores its argument, so null is
            // accepted.
            loadAd(null);
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            // A failed show is reported to the game as a close, so code waiting for the ad to end
            // still gets a callback.
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mInterstitialEventListener) {
                        mInterstitialEventListener.onAdClosed();
                    }
                }
            });
        }

        @Override
        public void onInterstitialAdClicked() {
            GameAlexLogger.logAdClick(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);

            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mInterstitialEventListener) {
                        mInterstitialEventListener.onAdClicked();
                    }
                }
            });
        }
    };


    /**
     * Empty; all SDK setup needs an activity and happens in initWithActivity.
     */
    @Override
    public void init(Context context) {

    }


    @Override
    public void initWithActivity(Activity activity) {

        if (null == activity) {
            return;
        }
        // Without the app key in manifest meta-data, the SDK is not started and no listener is
        // registered, so no callbacks reach this adapter.
        String appKey = AppkeyUtils.getMetaData(activity.getApplicationContext(), APP_KEY);
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        // Both ad units are initialised here, as in the rewarded adapter.
        IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.setConsent(StarkConsentSupport.isPersonalizedAdEnable());

        IronSource.setInterstitialListener(mInterstitialListener);
    }

    @Override
    public boolean isAdReady() {
        return IronSource.isInterstitialReady();
    }

    /**
     * Returns true at once. The show call runs later on the main thread and is not checked against
     * isAdReady.
     */
    @Override
    public boolean showAd() {

        mUIhandler.post(new Runnable() {
            @Override
            public void run() {
                IronSource.showInterstitial();
            }
        });
        return true;
    }

    @Override
    public void loadAd(Activity activity) {
        // Skips the request while an ad is ready, so no extra load or log entry is made.
        if (!isAdReady()) {
            GameAlexLogger.logAdLoad(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);
            IronSource.loadInterstitial();
            // Stamped after loadInterstitial returns, and overwritten by each new request.
            interAdLoadTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void setAdListener(GameInterstitialAdListener rewardedVideoListener) {
        this.mInterstitialEventListener = rewardedVideoListener;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoaderListener) {
        this.mAdLoadListener = adLoaderListener;
    }


    @Override
    public void onMainActivityCreate(Activity activity) {
        super.onMainActivityCreate(activity);
        // Calls the empty init, then does the SDK setup.
        init(StarkContext.sContext);
        initWithActivity(activity);
    }
}
