/*
 * Connects Google rewarded ads to the Stark reward base. init starts MobileAds with the
 * application id read from manifest meta-data. loadAd creates an AdmobStaticRewardAd and keeps it
 * in a field so destroy can reach the latest one. Loading and showing both run on the main looper
 * and need the main activity from StarkLifecycleManager. show publishes the instance in
 * AdmobStatic.admobeward, the RewardedAdCallback forwards reward, open and close through that
 * static reference, and onStarkAdDestroy clears it only if it still points to this instance.
 */
package org.galvalor.stark.admob.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class AdmobRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {
    public static final boolean DEBUG = false;
    public static final String TAG = "Stark.AdmobRewardAd";
    private static final String APP_ID = "com.google.android.gms.ads.APPLICATION_ID";
    /**
     * Holds only the most recent ad. A new loadAd replaces it without destroying the previous one.
     */
    private AdmobStaticRewardAd admobStaticRewardAd;

    @Override
    public String getSourceParseTag() {
        // Parse tag "abr" tells the reward source apart, while the source tag "ab" matches the
        // native adapter.
        return "abr";
    }

    @Override
    public String getSourceTag() {
        return "ab";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        if (isSupport()) {
            try {
                // AdMob application id from the manifest meta-data
                String object = AppUtils.getMetaDataString(context, APP_ID);
                if (!TextUtils.isEmpty(object)) {
                    MobileAds.initialize(context, object);

                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void initActivity(Activity activity) {
        super.initActivity(activity);
        if (isSupport()) {
            MobileAds.getRewardedVideoAdInstance(activity);
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Support depends only on whether this class can be loaded.
            if (Class.forName("com.google.android.gms.ads.reward.RewardedVideoAd") != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter rewardRequestParameter, CustomEventRewardListener customEventRewardListener) {
        // Built with the global Stark context, not the context argument.
        admobStaticRewardAd = new AdmobStaticRewardAd(StarkGlobalParameter.getStarkContext(), rewardRequestParameter, customEventRewardListener);
        admobStaticRewardAd.load();
    }

    @Override
    public void destroy() {
        if (admobStaticRewardAd != null) {
            admobStaticRewardAd.destroy();
        }
    }

    static class AdmobStaticRewardAd extends BaseStaticRewardAd<RewardedAd> {
        private RewardedAd mRewardVideoAd;
        /**
         * Bound to the main looper; both loading and showing are posted through it.
         */
        private Handler uiHandler;

        public AdmobStaticRewardAd(Context startContext, RewardRequestParameter rewardRequestParameter, CustomEventRewardListener customEventRewardListener) {
            super(startContext, rewardRequestParameter, customEventRewardListener);
            uiHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onStarkAdLoad() {
            try {
                // The try covers only posting. Exceptions inside the runnable run later on the
                // main thread, outside this handler.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!AdmobSourceHelper.isOverLoadIntervalLimit()) {
                            fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                        } else {
                            // Loading needs the main activity. Without one the load fails with
                            // CONTEXT_ERROR before any request is made.
                            Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                            if (activity == null) {
                                fail(AdErrorCode.CONTEXT_ERROR);
                            } else {
                                // A new RewardedAd is created for every load, so a stale object is
                                // never reused.
                                mRewardVideoAd = new RewardedAd(activity, mPlacementId);
                                AdRequest.Builder request = new AdRequest.Builder();
                                if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                                    Bundle extras = new Bundle();
                                    extras.putString("npa", "1");
                                    request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                                }
                                mRewardVideoAd.loadAd(request.build(), new RewardedAdLoadCallback() {
                                    @Override
                                    public void onRewardedAdLoaded() {
                                        super.onRewardedAdLoaded();
                                        succeed(mRewardVideoAd);
                                    }

                                    @Override
                                    public void onRewardedAdFailedToLoad(int errorCode) {
                                        super.onRewardedAdFailedToLoad(errorCode);
                                        // Same mapping as the native adapter; any unrecognized
                                        // code stays UNSPECIFIED.
                                        AdErrorCode code = AdErrorCode.UNSPECIFIED;
                                        switch (errorCode) {
                                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                                code = AdErrorCode.INTERNAL_ERROR;
                                                break;
                                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                                code = AdErrorCode.NETWORK_INVALID_REQUEST;
                                                break;
                                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                                code = AdErrorCode.CONNECTION_ERROR;
                                                break;
                                            case AdRequest.ERROR_CODE_NO_FILL:
                                                code = AdErrorCode.NETWORK_NO_FILL;
                                                break;
                                        }
                                        fail(code);
                                    }
                                });
                                // The time is recorded right after the request is issued, so the
                                // interval starts counting even if the load later fails.
                                AdmobSourceHelper.setSourceLoadTime();
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public BaseStaticRewardAd<RewardedAd> onStarkAdSucceed(RewardedAd rewardedAd) {
            // This object is both loader and ad, so success returns itself.
            return this;
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void onStarkAdDestroy() {
            // The static reference is cleared only if it still points to this instance. Destroying
            // an older ad therefore does not detach one that is currently showing.
            if (AdmobStatic.admobeward == AdmobStaticRewardAd.this) {
                AdmobStatic.admobeward = null;
            }
            mRewardVideoAd = null;
        }

        @Override
        public boolean isExpired() {
            return false;
        }

        @Override
        public boolean isAdLoaded() {
            // Counts as loaded only when the RewardedAd exists and the SDK reports it loaded.
            return mRewardVideoAd != null && mRewardVideoAd.isLoaded();
        }

        @Override
        public void show() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the ad is not loaded, or no main activity exists, show silently
                        // does nothing. The static reference is set before the activity check.
                        if (mRewardVideoAd != null && mRewardVideoAd.isLoaded()) {
                            AdmobStatic.admobeward = AdmobStaticRewardAd.this;
                            Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                            if (activity != null) {
                                mRewardVideoAd.show(activity, new RewardedAdCallback() {
                                    @Override
                                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                        super.onUserEarnedReward(rewardItem);
                                        // Callbacks go through the static reference rather than
                                        // this instance, so events are dropped once
                                        // onStarkAdDestroy has cleared it.
                                        if(AdmobStatic.admobeward!=null){
                                            RewardTerm term= new RewardTerm();
                                            term.setAmount(rewardItem.getAmount());
                                            term.setType(rewardItem.getType());
                                            AdmobStatic.admobeward.notifyRewarded(term);
                                        }
                                    }

                                    @Override
                                    public void onRewardedAdOpened() {
                                        super.onRewardedAdOpened();
                                        if(AdmobStatic.admobeward!=null){
                                            AdmobStatic.admobeward.notifyAdDisplayed();
                                        }
                                    }

                                    @Override
                                    public void onRewardedAdClosed() {
                                        super.onRewardedAdClosed();
                                        if(AdmobStatic.admobeward!=null){
                                            AdmobStatic.admobeward.notifyAdDismissed();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }


        @Override
        public void setContentAd(RewardedAd rewardedAd) {

        }

    }
}
