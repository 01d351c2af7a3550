/*
 * Connects MoPub rewarded video to the Stark ad framework. MopubReward keeps the most recently
 * created MopubStaticRewardAd and passes activity pause, resume and destroy events to the MoPub
 * SDK. Each ad waits for SDK initialization through MoPubStarkInit or loads at once, aligns
 * MoPub's consent state with the framework setting, and installs a listener that drops load
 * results for other ad units. Display, click, close and reward events go to
 * MopubStatic.mopubReward, which show sets to the ad being shown and onStarkAdDestroy clears.
 */
package org.galvalor.stark.mopub.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.galvalor.stark.common.BaseLifecycleListener;
import org.galvalor.stark.common.LifecycleListener;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.mopub.adapter.init.MoPubStarkInit;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class MopubReward extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {
    public static final boolean DEBUG = false;
    private static final String TAG = "MopubReward";
    /**
     * Only the latest ad is kept, so destroy reaches just the most recently loaded one.
     */
    private MopubStaticRewardAd mopubStaticRewardAd;

    @Override
    public boolean isSupport() {
        try {
            // Returns true only when the MoPub rewarded video class loads; any Throwable from the
            // lookup gives false.
            Class<?> reward = Class.forName("com.mopub.mobileads.MoPubRewardedVideos");
            return reward != null;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Keeps the MoPub SDK informed of activity pause, resume and destroy, as reported by whoever
     * calls getLifecycleListener.
     */
    LifecycleListener mopubLifecycleListener = new BaseLifecycleListener() {

        @Override
        public void onPause(@NonNull Activity activity) {
            MoPub.onPause(activity);
        }

        @Override
        public void onResume(@NonNull Activity activity) {
            MoPub.onResume(activity);
        }

        @Override
        public void onDestroy(@NonNull Activity activity) {
            MoPub.onDestroy(activity);
        }

    };

    @Override
    public LifecycleListener getLifecycleListener() {
        return mopubLifecycleListener;
    }

    @Override
    public String getSourceTag() {
        return "mp";
    }

    @Override
    public String getSourceParseTag() {
        return "mpr";
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter rewardRequestParameter,
            CustomEventRewardListener customEventRewardListener) {
        // Each load replaces the stored ad with a new one.
        mopubStaticRewardAd = new MopubStaticRewardAd(context, rewardRequestParameter, customEventRewardListener);
        mopubStaticRewardAd.load();
    }

    @Override
    public void destroy() {
        if (mopubStaticRewardAd != null) {
            mopubStaticRewardAd.destroy();
        }
    }

    static class MopubStaticRewardAd extends BaseStaticRewardAd<MopubStaticRewardAd> implements Observer {
        private boolean retryLoad;
        private boolean isLoading;
        /**
         * Set by the first matching success; after that, later success and failure callbacks for
         * this ad are ignored.
         */
        private boolean isSuccess;

        public MopubStaticRewardAd(Context context, RewardRequestParameter rewardRequestParameter,
                CustomEventRewardListener customEventRewardListener) {
            super(context, rewardRequestParameter, customEventRewardListener);
            MoPubStarkInit.getInstance().addObservers(this);
        }

        @Override
        public void onStarkAdLoad() {
            retryLoad = true;
            // Cleared on every load request, so a reload can report a new result.
            isSuccess = false;
            // Same three-way choice as the native loader: start initialization and wait for
            // update, load now, or do nothing while a load is in flight.
            if (!MoPub.isSdkInitialized()) {
                Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                if (activity == null) {
                    fail(AdErrorCode.CONTEXT_ERROR);
                    return;
                }

                MoPubStarkInit.getInstance().init(activity, mPlacementId);
            } else if (!isLoading && MoPubStarkInit.isInitAfterOneMinute) {
                startLoad();
            }
        }

        public void startLoad() {
            // The listener is set on MoPubRewardedVideos as a whole, not on one ad unit, so
            // results for other placements also arrive here and are filtered by ad unit id.
            MoPubRewardedVideoListener videoListener = new MoPubRewardedVideoListener() {
                @Override
                public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                    if (!isSuccess && TextUtils.equals(adUnitId, getPlacementId())) {
                        isLoading = false;
                        isSuccess = true;
                        succeed(MopubStaticRewardAd.this);
                    }
                }

                @Override
                public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode adErrorCode) {
                    // Failures are dropped once this ad has succeeded or when they belong to
                    // another ad unit.
                    if (isSuccess || !TextUtils.equals(adUnitId, getPlacementId())) {
                        return;
                    }
                    isLoading = false;
                    AdErrorCode errorCode;
                    // NETWORK_INVALID_STATE is reported as CONNECTION_ERROR. Codes not listed,
                    // such as a timeout, become UNSPECIFIED.
                    if (MoPubErrorCode.NETWORK_INVALID_STATE.equals(adErrorCode)) {
                        errorCode = AdErrorCode.CONNECTION_ERROR;
                    } else if (MoPubErrorCode.NO_FILL.equals(adErrorCode)) {
                        errorCode = AdErrorCode.NETWORK_NO_FILL;
                    } else if (MoPubErrorCode.INTERNAL_ERROR.equals(adErrorCode)) {
                        errorCode = AdErrorCode.INTERNAL_ERROR;
                    } else if (MoPubErrorCode.SERVER_ERROR.equals(adErrorCode)) {
                        errorCode = AdErrorCode.SERVER_ERROR;
                    } else {
                        errorCode = AdErrorCode.UNSPECIFIED;
                    }

                    fail(errorCode);
                }

                @Override
                public void onRewardedVideoStarted(@NonNull String adUnitId) {
                    // Playback events go to the ad that show stored in MopubStatic, not to the
                    // instance that built this listener.
                    if (MopubStatic.mopubReward != null) {
                        MopubStatic.mopubReward.notifyAdDisplayed();
                    }
                }

                @Override
                public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
                        @NonNull MoPubErrorCode errorCode) {

                }

                @Override
                public void onRewardedVideoClicked(@NonNull String adUnitId) {
                    if (MopubStatic.mopubReward != null) {
                        MopubStatic.mopubReward.notifyAdClicked();
                    }
                }

                @Override
                public void onRewardedVideoClosed(@NonNull String adUnitId) {
                    if (MopubStatic.mopubReward != null) {
                        MopubStatic.mopubReward.notifyAdDismissed();
                    }
                }

                @Override
                public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
                        @NonNull MoPubReward reward) {
                    if (MopubStatic.mopubReward != null) {
                        // An empty RewardTerm is sent; the label and amount of the MoPub reward
                        // are not read.
                        RewardTerm rewardTerm = new RewardTerm();
                        MopubStatic.mopubReward.notifyRewarded(rewardTerm);
                    }
                }
            };
            // When MoPub already holds a video for this unit, success is reported without a
            // request. The listener is still installed so that later playback events arrive.
            if (MoPubRewardedVideos.hasRewardedVideo(mPlacementId)) {
                MoPubRewardedVideos.setRewardedVideoListener(videoListener);
                succeed(this);
            } else {
                // Consent is aligned before the request, so the load uses the framework's current
                // personalization setting.
                handleConsent();
                MoPubRewardedVideos.setRewardedVideoListener(videoListener);
                MoPubRewardedVideos.loadRewardedVideo(getPlacementId());
                isLoading = true;
            }
        }

        @Override
        public boolean isAdLoaded() {
            // Asks MoPub directly instead of relying on isSuccess, so a video that has already
            // been shown or has expired counts as not loaded.
            return MoPubRewardedVideos.hasRewardedVideo(getPlacementId());
        }

        @Override
        public void show() {
            if (isAdLoaded()) {
                // Stored before showing, so the shared listener can find this ad when the started,
                // clicked, closed and completed callbacks fire.
                MopubStatic.mopubReward = this;
                MoPubRewardedVideos.showRewardedVideo(getPlacementId());
            }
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
        public BaseStaticRewardAd<MopubStaticRewardAd> onStarkAdSucceed(MopubStaticRewardAd mopubStaticRewardAd) {
            // The ad is its own content object, which is why setContentAd has nothing to do.
            return this;
        }

        @Override
        public void onStarkAdDestroy() {
            // Clears the shared slot only when it still points here, leaving an ad shown later
            // untouched.
            if (MopubStatic.mopubReward == this) {
                MopubStatic.mopubReward = null;
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            // Unlike the native loader, a notification is also ignored when there is no main
            // activity.
            Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (activity != null && retryLoad) {
                startLoad();
            }
        }

        @Override
        public void setContentAd(MopubStaticRewardAd contentAd) {

        }

        /**
         * Changes MoPub's consent only when it differs from the framework setting. For example, if
         * personalized ads are enabled (true) but MoPub reports false, consent is granted; the
         * reverse revokes it; equal values change nothing.
         */
        private void handleConsent() {
            final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
            boolean isGDPR = personalInfoManager.canCollectPersonalInformation();
            boolean set = StarkConsentSupport.isPersonalizedAdEnable();
            if (isGDPR != set) {
                if (set) {
                    personalInfoManager.grantConsent();
                } else {
                    personalInfoManager.revokeConsent();
                }
            }
        }
    }
}
