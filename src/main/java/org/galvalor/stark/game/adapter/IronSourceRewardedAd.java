/*
 * Adapts the IronSource rewarded video API to the game mediation interfaces. initWithActivity
 * starts the SDK with the manifest app key and registers one RewardedVideoListener. loadAd does
 * nothing, so this adapter never requests a video itself. The availability, impression, reward,
 * click, close and show-failure callbacks each produce a log event and a main-thread call to the
 * load listener or the reward listener.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AppkeyUtils;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class IronSourceRewardedAd extends BaseRewardedMediation {

    private static final String TAG = "Stark.Game.IronSourceRewarded";
    private static final boolean DEBUG = false;

    private static final String APP_KEY = "com.ironsource.sdk.appKey";
    /**
     * A main-looper handler that runs every listener call on the UI thread.
     */
    private Handler mUIhandler;

    /**
     * Receives impression, reward, click and close events. It may be null, in which case the
     * posted tasks do nothing.
     */
    private GameRewardAdListener mGameRewardAdListener;

    /**
     * Told only when a rewarded video becomes available.
     */
    private AdLoadListener mAdLoadListener;

    public IronSourceRewardedAd() {
        mUIhandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Most callbacks post the listener call first and then log on the SDK's thread. So the log
     * entry and the listener call may happen in either order.
     */
    RewardedVideoListener mIsRewardedVideoListener = new RewardedVideoListener() {
        /**
         * Invoked when the RewardedVideo ad view has opened.
         */
        @Override
        public void onRewardedVideoAdOpened() {
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mGameRewardAdListener) {
                        mGameRewardAdListener.onAdImpressed();
                    }
                }
            });
            GameAlexLogger.logAdShow(MediationSource.IRONSOURCE, AdType.REWARD);
        }

        /*
         * Invoked when the RewardedVideo ad view is about to be closed.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mGameRewardAdListener) {
                        mGameRewardAdListener.onAdClosed();
                    }
                }
            });
            GameAlexLogger.logAdClose(MediationSource.IRONSOURCE, AdType.REWARD);
        }

        /**
         * Invoked when there is a change in the ad availability status.
         *
         * @param available - true when rewarded videos are available.
         */
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Only a change to available is logged, as a successful fill with 0 duration, and told
            // to the load listener. Losing availability is neither.
            if (available) {
                GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.REWARD, AdErrorCode.RESULT_0K.code, 0);
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mAdLoadListener) {
                            mAdLoadListener.onAdLoadSuccess();
                        }
                    }
                });
            }
        }

        /**
         * Invoked when the user completed the video and should be rewarded.
         *
         * @param placement - the Placement the user completed a video from.
         */
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // The reward is passed to the game without reading the placement.
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mGameRewardAdListener) {
                        mGameRewardAdListener.onRewarded();
                    }
                }
            });


            GameAlexLogger.logAdReward(MediationSource.IRONSOURCE, AdType.REWARD);
        }

        /**
         * Invoked when RewardedVideo call to show a rewarded video has failed
         * IronSourceError contains the reason for the failure.
         */
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            // A show failure is logged as a fill result carrying the numeric error code with 0
            // duration. It is then reported to the game as a close.
            GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.REWARD, "" + error.getErrorCode(), 0);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mGameRewardAdListener) {
                        mGameRewardAdListener.onAdClosed();
                    }
                }
            });
        }

        /*
         * Invoked when the video ad starts playing.
         */
        @Override
        public void onRewardedVideoAdStarted() {
        }

        /*
         * Invoked when the video ad finishes playing.
         */
        @Override
        public void onRewardedVideoAdEnded() {
        }

        /*
         * Invoked when the video ad is clicked.
         */
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mGameRewardAdListener) {
                        mGameRewardAdListener.onAdClicked();
                    }
                }
            });

            GameAlexLogger.logAdClick(MediationSource.IRONSOURCE, AdType.REWARD);
        }
    };


    /**
     * Empty, because the SDK needs an activity; setup is in initWithActivity.
     */
    @Override
    public void init(Context context) {

    }


    @Override
    public void initWithActivity(Activity activity) {
        if (null == activity) {
            return;
        }
        // Without the app key the method returns silently and the listener is never registered, so
        // no callbacks reach this adapter.
        String appKey = AppkeyUtils.getMetaData(activity.getApplicationContext(), APP_KEY);
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.setConsent(StarkConsentSupport.isPersonalizedAdEnable());

        // Only after this call do availability, show and reward callbacks reach the adapter.
        IronSource.setRewardedVideoListener(mIsRewardedVideoListener);
    }


    /**
     * Reads the SDK's availability directly rather than a flag kept here.
     */
    @Override
    public boolean isAdReady() {
        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * Always returns true. The show runs later on the main thread whether or not a video is
     * available.
     */
    @Override
    public boolean showAd() {

        mUIhandler.post(new Runnable() {
            @Override
            public void run() {
                IronSource.showRewardedVideo();
            }
        });
        return true;
    }

    /**
     * The adapter passes no start, resume or pause events to the SDK.
     */
    @Override
    public void onMainActivityStart(Activity activity) {

    }

    @Override
    public void onMainActivityResume(Activity activity) {

    }

    @Override
    public void onMainActivityPause(Activity activity) {

    }


    /**
     * Empty; availability is reported only through onRewardedVideoAvailabilityChanged.
     */
    @Override
    public void loadAd(Activity activity) {

    }

    @Override
    public void setAdListener(GameRewardAdListener rewardedVideoListener) {
        this.mGameRewardAdListener = rewardedVideoListener;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoaderListener) {
        this.mAdLoadListener = adLoaderListener;
    }


    /**
     * Nothing is released or unregistered on destroy.
     */
    @Override
    public void onMainActivityDestroy(Activity activity) {

    }



    /**
     * Unlike the interstitial adapter, calls neither super nor init, only initWithActivity.
     */
    @Override
    public void onMainActivityCreate(Activity activity) {
        initWithActivity(activity);
    }
}
