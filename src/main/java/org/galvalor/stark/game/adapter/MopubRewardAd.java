/*
 * Connects MoPub rewarded videos to the game's rewarded-ad interface, using the ad unit ID from
 * cloud config. onMainActivityCreate registers this object as an observer of MoPubSdkInit and then
 * starts SDK init with that unit. loadAd records a load request; when it is allowed, startLoad
 * syncs consent, installs an SDK listener and requests a video. The listener posts every game
 * callback to the main thread, logs timings and reloads after a close. update starts a pending
 * load when the observable notifies with an Activity.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.common.StarkGameConfig;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class MopubRewardAd extends BaseRewardedMediation implements Observer {
    public static final String TAG = "Stark.Game.MopubRewardAd";

    public static final boolean DEBUG = false;

    /**
     * Receives impression, click, reward and close events; it is read only inside runnables posted
     * to the main thread.
     */
    private GameRewardAdListener gameRewardAdListener;
    private AdLoadListener adLoadListener;
    /**
     * Bound to the main looper, so every game-facing callback runs on the UI thread whatever
     * thread the SDK calls back on.
     */
    private Handler mUIhandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until initWithActivity runs, so readiness checks, show and load before that use a
     * null unit.
     */
    private String unitId;
    /**
     * Set in startLoad from elapsedRealtime; the fill and fail handlers measure latency against
     * it.
     */
    private long rewardAdLoadTime;
    private long rewardAdLoadedTime;
    private long rewardAdFailTime;

    /**
     * Only ever set to true (in loadAd), so once any load has been requested, each later observer
     * notification starts another load.
     */
    private boolean retryLoad;
    /**
     * True from startLoad until the load success or failure callback, which keeps loadAd from
     * overlapping requests.
     */
    private boolean isLoading;

    /**
     * Calls grantConsent or revokeConsent only when MoPub's state differs; for example,
     * personalized ads on with collection not allowed leads to grantConsent.
     */
    private void handleConsent() {
        PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
        boolean canCollectPersonalInformation = personalInformationManager.canCollectPersonalInformation();
        boolean personalizedAdEnable = StarkConsentSupport.isPersonalizedAdEnable();
        // Bring MoPub's consent state in line with the personalized-ads setting
        if (canCollectPersonalInformation != personalizedAdEnable) {
            if (personalizedAdEnable) {
                personalInformationManager.grantConsent();
            } else {
                personalInformationManager.revokeConsent();
            }
        }
    }

    @Override
    public void init(Context context) {
        // Registration makes update run on later notifications from MoPubSdkInit;
        // onMainActivityCreate does this before initWithActivity starts init.
        MoPubSdkInit.getInstance().addObservers(this);
    }

    @Override
    public void initWithActivity(Activity activity) {
        unitId = StarkAdCloudProp.getInstance().getMopubRewardAdUnitID();
        // The unit ID must be assigned first because every later SDK call is keyed by it.
        MoPubSdkInit.getInstance().init(activity, unitId);
    }

    @Override
    public boolean isAdReady() {
        return MoPubRewardedVideos.hasRewardedVideo(unitId);
    }

    @Override
    public void loadAd(Activity activity) {
        // Recorded even when the load is deferred, so update can start it after init.
        retryLoad = true;
        // Skips the request while one is in flight or before StarkGameConfig.isInitAfterOneMinute
        // is set.
        if(!isLoading && StarkGameConfig.isInitAfterOneMinute){
            startLoad(activity);
        }
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        init(StarkContext.sContext);
        initWithActivity(activity);
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
    }

    @Override
    public void onMainActivityPause(Activity activity) {
    }

    @Override
    public void onMainActivityResume(Activity activity) {
    }

    @Override
    public void onMainActivityStart(Activity activity) {
    }

    @Override
    public void setAdListener(final GameRewardAdListener listener) {
        gameRewardAdListener = listener;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    @Override
    public boolean showAd() {
        // Returns true whether or not a video was available; readiness is reported only by
        // isAdReady.
        MoPubRewardedVideos.showRewardedVideo(unitId);
        return true;
    }

    public void startLoad(final Activity activity){
        handleConsent();
        // Each load installs a fresh listener that captures this activity, which the close handler
        // uses to reload.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gameRewardAdListener != null) {
                            gameRewardAdListener.onAdImpressed();
                        }
                    }
                });
                // Logging runs on the SDK callback thread, outside the posted runnable.
                GameAlexLogger.logAdShow(MediationSource.MOPUB, AdType.REWARD);
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                // A playback error reaches the game as a close, but unlike onRewardedVideoClosed
                // it does not trigger a reload.
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gameRewardAdListener != null) {
                            gameRewardAdListener.onAdClosed();
                        }
                    }
                });
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                GameAlexLogger.logAdClose(MediationSource.MOPUB, AdType.REWARD);
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gameRewardAdListener != null) {
                            gameRewardAdListener.onAdClosed();
                        }
                        // Reloads through loadAd, so the isLoading and config gates still apply; a
                        // finishing activity gets no reload.
                        if (activity != null && !activity.isFinishing()){
                            loadAd(activity);
                        }
                    }
                });
            }

            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                // Cleared before posting, so a loadAd made from the success callback can start a
                // new request.
                isLoading = false;
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adLoadListener != null) {
                            adLoadListener.onAdLoadSuccess();
                        }
                    }
                });
                rewardAdLoadedTime = SystemClock.elapsedRealtime();
                // Latency from the startLoad timestamp; for example, 1200 ms at request and 3700
                // ms now gives 2500 ms, if getTakeTime subtracts.
                long time = TimeUtil.getTakeTime(rewardAdLoadTime, rewardAdLoadedTime);
                GameAlexLogger.logAdFill(MediationSource.MOPUB, AdType.REWARD, AdErrorCode.RESULT_0K.code, time);
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull final MoPubErrorCode errorCode) {
                // Clearing the flag lets the next loadAd retry right away.
                isLoading = false;
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adLoadListener != null) {
                            adLoadListener.onAdFail(errorCode.toString());
                        }
                    }
                });
                if (errorCode != null) {
                    rewardAdFailTime = SystemClock.elapsedRealtime();
                    long time= TimeUtil.getTakeTime(rewardAdLoadTime, rewardAdFailTime);
                    GameAlexLogger.logAdFill(MediationSource.MOPUB, AdType.REWARD, errorCode.toString(), time);
                }
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                mUIhandler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(gameRewardAdListener != null){
                            gameRewardAdListener.onRewarded();
                        }
                    }
                });
                GameAlexLogger.logAdReward(MediationSource.MOPUB, AdType.REWARD);
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                mUIhandler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(gameRewardAdListener != null){
                            gameRewardAdListener.onAdClicked();
                        }
                    }
                });
                GameAlexLogger.logAdClick(MediationSource.MOPUB, AdType.REWARD);
            }
        });
        // Set just before the request so that loadAd calls made meanwhile are ignored.
        isLoading = true;
        rewardAdLoadTime = SystemClock.elapsedRealtime();
        GameAlexLogger.logAdLoad(MediationSource.MOPUB, AdType.REWARD);
        MoPubRewardedVideos.loadRewardedVideo(unitId);
    }

    @Override
    public void update(Observable observable, Object o) {
        // The notification argument must be an Activity, because any other type throws
        // ClassCastException here.
        final Activity activity = (Activity) o;
        if (activity != null && retryLoad){
            loadAd(activity);
        }
    }
}
