/*
 * Single Chartboost delegate shared by both adapters: the SDK reports interstitial and
 * rewarded-video events here, and each override forwards the location, as the placement id, to the
 * interstitial or rewarded listener currently installed. Each listener slot holds one listener at
 * a time, so installing a new one redirects all later events of that ad type, and a null slot,
 * before any install or after release, drops the event.
 */
package org.galvalor.stark.chartboost.adapter;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostAdListener extends ChartboostDelegate {

    private static final String TAG = "Stark.ChartboostAdListener";
    public static final boolean DEBUG = false;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile ChartboostAdListener INSTANCE;
    private ChartboostInterAdListener mInterAdListener;
    private ChartboostRewardAdListener mRewardAdListener;

    public static ChartboostAdListener getInstance() {
        if (INSTANCE == null) {
            synchronized (ChartboostAdListener.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChartboostAdListener();
                }
            }
        }
        return INSTANCE;
    }

    public void setInterAdListener(ChartboostInterAdListener mInterAdListener) {
        this.mInterAdListener = mInterAdListener;
    }


    public void setRewardAdListener(ChartboostRewardAdListener mRewardAdListener) {
        this.mRewardAdListener = mRewardAdListener;
    }

    /**
     * Rewarded-video events go only to mRewardAdListener and interstitial events only to
     * mInterAdListener; the location string is passed through unchanged as the placement id the
     * adapters compare against.
     */
    @Override
    public void didCacheRewardedVideo(String location) {
        super.didCacheRewardedVideo(location);
        if (mRewardAdListener != null) {
            mRewardAdListener.onAdLoadSuccess(location);
        }
    }

    @Override
    public void didCacheInterstitial(String location) {
        super.didCacheRewardedVideo(location);
        if (mInterAdListener != null) {
            mInterAdListener.onAdLoadSuccess(location);
        }
    }

    @Override
    public void didDismissInterstitial(String location) {
        super.didDismissRewardedVideo(location);
        if (mInterAdListener != null) {
            mInterAdListener.onAdsClose(location);
        }
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        super.didFailToLoadRewardedVideo(location, error);
        if (mInterAdListener != null) {
            mInterAdListener.onAdFail(location, error);
        }
    }

    @Override
    public void didDismissRewardedVideo(String location) {
        super.didDismissRewardedVideo(location);
        if (mRewardAdListener != null) {
            mRewardAdListener.onAdsClose(location);
        }
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        super.didFailToLoadRewardedVideo(location, error);
        if (mRewardAdListener != null) {
            mRewardAdListener.onAdFail(location, error);
        }
    }

    @Override
    public void didDisplayInterstitial(String location) {
        super.didDisplayRewardedVideo(location);
        if (mInterAdListener != null) {
            mInterAdListener.onAdOpen(location);
        }
    }

    /**
     * The SDK's reward amount is not forwarded; the listener only learns the placement, and the
     * reward adapter reports a default RewardTerm.
     */
    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
        super.didCloseRewardedVideo(location);
        if (mRewardAdListener != null) {
            mRewardAdListener.onAdsReward(location);
        }

    }


    @Override
    public void didDisplayRewardedVideo(String location) {
        super.didDisplayRewardedVideo(location);
        if (mRewardAdListener != null) {
            mRewardAdListener.onAdOpen(location);
        }
    }

    @Override
    public void didClickInterstitial(String location) {
        super.didDisplayRewardedVideo(location);
        if (mInterAdListener != null) {
            mInterAdListener.onAdsClick(location);
        }
    }

    @Override
    public void didClickRewardedVideo(String location) {
        super.didDisplayRewardedVideo(location);
        if (mRewardAdListener != null) {
            mRewardAdListener.onAdsClick(location);
        }
    }

    public void setAdListener() {
    }

    /**
     * After release, events of that type are dropped until an adapter installs a new listener.
     */
    public void releaseInterAdListener() {
        mInterAdListener = null;
    }

    public void releaseRewardAdListener() {
        mRewardAdListener = null;
    }
}
