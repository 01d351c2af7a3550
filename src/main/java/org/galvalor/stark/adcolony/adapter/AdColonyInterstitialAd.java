/*
 * Connects the AdColony SDK classes to the Stark interstitial pipeline. loadAd builds a fresh
 * AdColonyStaticInterstitialAd and calls load on it. onStarkAdLoad looks up the app id, requires
 * the main activity from StarkLifecycleManager, builds consent options and hands the placement and
 * adcolonylistener to the SDK; onRequestFilled stores the returned object and calls succeed, and
 * onRequestNotFilled calls fail. show posts to the main thread and records the ad in
 * AdcolonyStatic.adcolonyInterstitial. The open, click and close callbacks report to whatever ad
 * that shared slot holds.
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
import com.adcolony.sdk.n;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

/**
 * Interstitial adapter that builds a new ad object for every loadAd call.
 */
public class AdColonyInterstitialAd
        extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    public static final boolean DEBUG = false;
    public static final String TAG = "AdColonyInterstitialAd";

    /**
     * One instance serves one loadAd call and keeps the SDK object delivered by onRequestFilled in
     * mInterstitialAd.
     */
    static class AdColonyStaticInterstitialAd extends BaseStaticInterstitialAd<g> {
        public static final boolean DEBUG = AdColonyInterstitialAd.DEBUG;
        public static final String TAG = "AdColonyStaticInterstitialAd";
        private static final String APP_ID = "reward.sdk.adcolony.appid";

        /**
         * Set false at the start of every onStarkAdLoad and true only in onRequestFilled; show
         * needs it together with a non-null mInterstitialAd.
         */
        private boolean isAdLoaded;
        private g mInterstitialAd;
        private Context mContext;
        private String appid;

        /**
         * Bound to the main looper, so the body of show runs on the UI thread whichever thread
         * calls show.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        public AdColonyStaticInterstitialAd(
                Context pContext,
                InterstitialRequestParameter pRequestParameter,
                CustomEventInterstitialListener pListener) {
            super(pContext, pRequestParameter, pListener);
            mContext = pContext;
        }

        @Override
        public void destroy() {
            if (mInterstitialAd != null) {
                mInterstitialAd.e();
            }
        }

        @Override
        public void setContentAd(g pContentAd) {

        }

        @Override
        public boolean isAdLoaded() {
            return isAdLoaded;
        }


        @Override
        public boolean isExpired() {
            // While an SDK object is held, expiry is whatever its d() returns; before any fill the
            // base class decides.
            if (mInterstitialAd != null) {
                return mInterstitialAd.d();
            }
            return super.isExpired();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public void onStarkAdLoad() {
            // Reset first, so a fill from an earlier load is not reported as loaded while this
            // request is pending.
            isAdLoaded = false;
            // The app id is looked up once under APP_ID and cached in the field; an exception from
            // the lookup leaves appid as it was.
            if (TextUtils.isEmpty(appid)) {
                try {
                    appid = AppUtils.getMetaDataString(mContext, APP_ID);
                } catch (Exception e) {
                }
            }

            Activity mainActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            // Without a main activity the load fails with CONTEXT_ERROR and the SDK is never
            // called.
            if (mainActivity == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            // Consent maps to the pair "1"/true when personalized ads are enabled and "0"/false
            // otherwise; both go into the options through the chained a calls.
            String p = "0";
            boolean allow_gdpr_data = false;
            if (StarkConsentSupport.isPersonalizedAdEnable()) {
                p = "1";
                allow_gdpr_data = true;
            }
            c adColonyAdOptions = new c().a(p).a(allow_gdpr_data);

            a.a(mainActivity, adColonyAdOptions, appid, getPlacementID());

            // The listener is tied to this placement, and its callbacks decide whether the load
            // ends in succeed or fail.
            a.a(getPlacementID(), adcolonylistener);
        }

        @Override
        public BaseStaticInterstitialAd<g> onStarkAdSucceed(g pContentAd) {
            return this;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode pError) {
            return false;
        }

        @Override
        public void onStarkAdDestroy() {
            // The shared slot is cleared only while it still points to this ad, so destroying an
            // older ad does not detach one that is currently showing.
            if (AdcolonyStatic.adcolonyInterstitial == AdColonyStaticInterstitialAd.this) {
                AdcolonyStatic.adcolonyInterstitial = null;
            }
        }

        @Override
        public void show() {
            try {
                // The loaded check happens when the posted runnable runs, not when show is called;
                // if nothing is loaded by then, show does nothing.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitialAd != null && isAdLoaded) {
                            // The slot is set before a() is called so the open, click and close
                            // callbacks that follow find this ad.
                            AdcolonyStatic.adcolonyInterstitial = AdColonyStaticInterstitialAd.this;
                            mInterstitialAd.a();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        h adcolonylistener = new h() {
            @Override
            public void onRequestFilled(g adColonyInterstitial) {
                // A null result is ignored: neither succeed nor fail is called.
                if (adColonyInterstitial != null) {
                    mInterstitialAd = adColonyInterstitial;
                    isAdLoaded = true;
                    AdColonyStaticInterstitialAd.this.succeed(adColonyInterstitial);
                }
            }

            @Override
            public void onRequestNotFilled(n zone) {
                super.onRequestNotFilled(zone);
                fail(AdErrorCode.NETWORK_NO_FILL);
            }

            @Override
            public void onOpened(g ad) {
                super.onOpened(ad);
                // Events go to the ad in the shared slot rather than to this instance; if no ad
                // has been shown, the event is dropped.
                if (AdcolonyStatic.adcolonyInterstitial != null) {
                    AdcolonyStatic.adcolonyInterstitial.notifyAdDisplayed();
                }
            }

            @Override
            public void onClicked(g ad) {
                super.onClicked(ad);
                if (AdcolonyStatic.adcolonyInterstitial != null) {
                    AdcolonyStatic.adcolonyInterstitial.notifyAdClicked();
                }
            }

            @Override
            public void onClosed(g ad) {
                super.onClosed(ad);
                if (AdcolonyStatic.adcolonyInterstitial != null) {
                    AdcolonyStatic.adcolonyInterstitial.notifyAdDismissed();
                }
            }
        };
    }

    /**
     * Only the most recent ad is kept, since each loadAd replaces it, so destroy reaches only that
     * one.
     */
    private AdColonyStaticInterstitialAd adColonyStaticInterstitialAd;

    @Override
    public void destroy() {
        if (adColonyStaticInterstitialAd != null) {
            adColonyStaticInterstitialAd.destroy();
        }
    }

    @Override
    public String getSourceParseTag() {
        return "ac1";
    }

    @Override
    public String getSourceTag() {
        return "ac";
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName checks whether the SDK is on the runtime classpath; any Throwable,
            // such as ClassNotFoundException, yields false.
            if (Class.forName("com.adcolony.sdk.a") != null) {
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    @Override
    public void loadAd(Context pContext, InterstitialRequestParameter pRequestParameter, CustomEventInterstitialListener pListener) {
        // Each call builds a new ad with its own context, parameters and listener.
        adColonyStaticInterstitialAd = new AdColonyStaticInterstitialAd(pContext, pRequestParameter, pListener);
        adColonyStaticInterstitialAd.load();

    }
}
