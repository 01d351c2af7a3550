/*
 * Connects the AdColony SDK classes to Stark rewarded ads. loadAd looks up the app id once per
 * adapter and passes it into a new AdColonyStaticRewardAd, then calls load. onStarkAdLoad requires
 * the main activity and a usable app id, passes consent options, registers adColonyRewardListener,
 * and asks for a new object only when none is held or the held one's d() is true. show posts to
 * the main thread, stores the ad in AdcolonyStatic.adcolonyReward and calls a() on the held
 * object. Reward, open, click and close events go to whatever ad that shared slot holds.
 */
package org.galvalor.stark.adcolony.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adcolony.sdk.a;
import com.adcolony.sdk.c;
import com.adcolony.sdk.g;
import com.adcolony.sdk.h;
import com.adcolony.sdk.k;
import com.adcolony.sdk.l;
import com.adcolony.sdk.n;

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

import unnamed.ExceptionLogger;

public class AdColonyRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {

    public static final boolean DEBUG = false;
    public static final String TAG = "Stark.AdColonyRewardAd";
    /**
     * Key under which loadAd looks up the app id through AppUtils.getMetaDataString.
     */
    private static final String APP_ID = "reward.sdk.adcolony.appid";

    /**
     * Cached across loadAd calls and looked up again only while it is empty.
     */
    private String appid;

    /**
     * The type parameter is the class itself, so the content passed to succeed is this same
     * instance.
     */
    static class AdColonyStaticRewardAd extends BaseStaticRewardAd<AdColonyStaticRewardAd> {
        private String appid;
        private g adColonyInterstitial;
        /**
         * Becomes true in onRequestFilled, and isAdLoaded reports it.
         */
        private boolean isRready;
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        public AdColonyStaticRewardAd(
                Context pContext,
                RewardRequestParameter pRequestParameter,
                CustomEventRewardListener pListener,
                String appid) {
            super(pContext, pRequestParameter, pListener);
            this.appid = appid;
        }

        @Override
        public boolean isAdLoaded() {
            return isRready;
        }

        @Override
        public boolean isExpired() {
            // Same rule as the interstitial: the held object's d() decides; with no object the
            // base class decides.
            if (adColonyInterstitial != null) {
                return adColonyInterstitial.d();
            }
            return super.isExpired();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void onStarkAdLoad() {
            // Both checks fail early, before any SDK call.
            Activity mainActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (mainActivity == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            // An empty or missing ("null") appid fails with NETWORK_INVALID_PARAMETER instead of
            // reaching the SDK.
            if (TextUtils.isEmpty(appid) || "null".equals(appid)) {
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }
            // Consent maps to "1"/true when personalized ads are enabled and to "0"/false
            // otherwise.
            String p = "0";
            boolean allow_gdpr_data = false;
            if (StarkConsentSupport.isPersonalizedAdEnable()) {
                p = "1";
                allow_gdpr_data = true;
            }
            c adColonyAdOptions = new c().a(p).a(allow_gdpr_data);
            a.a(mainActivity, adColonyAdOptions, appid, mPlacementId);
            // Registers the reward listener on every load and show; onStarkAdDestroy clears it with
            // null.
            a.a(adColonyRewardListener);

            // This avoids a second request while a usable object is held: the first load has null
            // and requests, and a later load while d() is false skips the request.
            if (adColonyInterstitial == null || adColonyInterstitial.d()) {
                a.a(mPlacementId, adcolonylistener);
            }

        }

        @Override
        public void setContentAd(AdColonyStaticRewardAd pContentAd) {

        }

        @Override
        public BaseStaticRewardAd<AdColonyStaticRewardAd> onStarkAdSucceed(AdColonyStaticRewardAd pContentAd) {
            return this;
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode pError) {
            return false;
        }


        @Override
        public void onStarkAdDestroy() {
            // The SDK's one reward listener is unregistered unless another ad is being shown.
            if (AdcolonyStatic.adcolonyReward == null || AdcolonyStatic.adcolonyReward == AdColonyStaticRewardAd.this) {
                a.a((l) null);
                AdcolonyStatic.adcolonyReward = null;
            }
            // After the shared-listener check, the held object's e() is called whenever an object
            // is held.
            if (adColonyInterstitial != null) {
                adColonyInterstitial.e();
            }
        }

        @Override
        public void show() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The condition uses the held object's d() rather than isRready, and it is
                        // checked when the runnable runs on the main thread.
                        if (adColonyInterstitial != null && !adColonyInterstitial.d()) {
                            // The slot is set and the reward listener registered again before a(),
                            // so reward and display callbacks reach this ad.
                            AdcolonyStatic.adcolonyReward = AdColonyStaticRewardAd.this;
                            a.a(adColonyRewardListener);
                            adColonyInterstitial.a();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * onReward ignores its k argument and sends a newly constructed RewardTerm to the ad in
         * the shared slot.
         */
        private l adColonyRewardListener = new l() {
            @Override
            public void onReward(k adColonyReward) {
                if (AdcolonyStatic.adcolonyReward != null) {
                    RewardTerm rewardTerm = new RewardTerm();
                    AdcolonyStatic.adcolonyReward.notifyRewarded(rewardTerm);
                }
            }
        };

        private h adcolonylistener = new h() {
            @Override
            public void onRequestFilled(g adColonyAd) {
                // The object and the ready flag are stored before succeed, so anything reacting to
                // succeed sees this ad as loaded.
                adColonyInterstitial = adColonyAd;
                isRready = true;
                AdColonyStaticRewardAd.this.succeed(AdColonyStaticRewardAd.this);
            }

            @Override
            public void onRequestNotFilled(n zone) {
                super.onRequestNotFilled(zone);
                // No fill ends this load with NETWORK_NO_FILL through fail.
                AdErrorCode nofill = AdErrorCode.NETWORK_NO_FILL;
                AdColonyStaticRewardAd.this.fail(nofill);
            }

            @Override
            public void onOpened(g ad) {
                super.onOpened(ad);
                if (AdcolonyStatic.adcolonyReward != null) {
                    AdcolonyStatic.adcolonyReward.notifyAdDisplayed();
                }
            }

            @Override
            public void onClicked(g ad) {
                super.onClicked(ad);
                if (AdcolonyStatic.adcolonyReward != null) {
                    AdcolonyStatic.adcolonyReward.notifyAdClicked();
                }
            }

            @Override
            public void onClosed(g ad) {
                super.onClosed(ad);
                if (AdcolonyStatic.adcolonyReward != null) {
                    AdcolonyStatic.adcolonyReward.notifyAdDismissed();
                }
            }

            @Override
            public void onExpiring(g ad) {
                super.onExpiring(ad);
                // Asks again for the same placement with this same listener, so a fresh object
                // replaces the expiring one through onRequestFilled, which calls succeed again.
                a.a(mPlacementId, this);
            }
        };

    }

    /**
     * Only the latest ad is kept; destroy reaches just that one.
     */
    private AdColonyStaticRewardAd adColonyStaticRewardAd;

    @Override
    public void destroy() {
        if (adColonyStaticRewardAd != null) {
            adColonyStaticRewardAd.destroy();
        }
    }

    @Override
    public String getSourceParseTag() {
        return "acr";
    }

    @Override
    public void init(Context pContext) {
        super.init(pContext);


    }

    @Override
    public String getSourceTag() {
        return "ac";
    }

    @Override
    public boolean isSupport() {
        try {
            if (Class.forName("com.adcolony.sdk.a") != null) {
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    @Override
    public void loadAd(Context pContext, RewardRequestParameter pRequestParameter, CustomEventRewardListener pListener) {
        // The lookup runs only while appid is empty; an exception is passed to ExceptionLogger and
        // appid stays empty, so onStarkAdLoad then fails with NETWORK_INVALID_PARAMETER.
        if (TextUtils.isEmpty(appid)) {
            try {
                appid = AppUtils.getMetaDataString(pContext, APP_ID);
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }
        adColonyStaticRewardAd = new AdColonyStaticRewardAd(pContext, pRequestParameter, pListener, appid);
        adColonyStaticRewardAd.load();
    }
}
