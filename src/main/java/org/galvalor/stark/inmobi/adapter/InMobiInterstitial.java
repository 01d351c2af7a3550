/*
 * Adapts InMobi interstitial ads to the Stark interstitial framework. The network class
 * initializes the InMobi SDK with an account id from manifest meta-data and a consent object,
 * pushes consent again on each loadAd, and keeps the InMobiStaticInterstitialAd it creates for
 * destroy. That wrapper acts as both loader and result. It creates the InMobi interstitial with
 * its own event listener, maps load failures to AdErrorCode values, and forwards clicks, displays
 * and dismissals. It returns itself from onStarkAdSucceed, so its show method later displays the
 * interstitial it holds.
 */
package org.galvalor.stark.inmobi.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.json.JSONObject;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class InMobiInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    private static final String TAG = "Stark.InMobiInter";
    public static final boolean DEBUG = false;
    private static final String APP_KEY = "com.inmobi.ads.account.id";

    /**
     * Its own static copy of the account id, separate from the field in InMobiBanner, so each
     * adapter reads the meta-data once on its own.
     */
    private static String inmobiAccountKey;
    /**
     * Only the latest wrapper is kept: each loadAd replaces it, and destroy acts on that one.
     */
    private InMobiStaticInterstitialAd mInMobiInterstitialAd;

    /**
     * Built fresh on each call, so loadAd can send the current personalized-ad setting; gdpr is
     * always 1.
     */
    private JSONObject getGDPRConsentJSONObject() {
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr", 1);
            consentObject.put("gdpr_consent_available", StarkConsentSupport.isPersonalizedAdEnable());
        } catch (Exception e) {}
        return consentObject;
    }

    /**
     * Synchronized on this instance and rechecked inside; a missing meta-data bundle throws
     * NullPointerException, and a missing key stores null, so a later call tries again.
     */
    private synchronized void getInMobiKey() throws PackageManager.NameNotFoundException {
        if (TextUtils.isEmpty(inmobiAccountKey)) {
            inmobiAccountKey = StarkGlobalParameter.getStarkContext().getPackageManager().getApplicationInfo(StarkGlobalParameter.getStarkContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString(APP_KEY);
        }
    }

    @Override
    public void destroy() {
        if(mInMobiInterstitialAd != null) {
            mInMobiInterstitialAd.destroy();
        }
    }

    @Override
    public String getSourceParseTag() {
        // The parse tag "inm1" tells this adapter apart from the banner's "inb", while both use
        // the source tag "inm".
        return "inm1";
    }

    @Override
    public String getSourceTag() {
        return "inm";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        try {
            // Every Throwable here is swallowed, so a missing meta-data entry or an absent SDK
            // leaves InMobi uninitialized without failing init.
            if (TextUtils.isEmpty(inmobiAccountKey)) {
                getInMobiKey();
            }
            // Unlike InMobiBanner, the SDK gets the context passed in rather than the global Stark
            // context.
            InMobiSdk.init(context, inmobiAccountKey, getGDPRConsentJSONObject());
        } catch (Throwable e) {}
    }

    @Override
    public boolean isSupport() {
        try {
            // A missing InMobi interstitial class throws, and the catch returns false.
            Class adsCls = Class.forName("com.inmobi.ads.InMobiInterstitial");
            return adsCls != null;
        } catch (Throwable throwable) {
            return false;
        }
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter adBase, CustomEventInterstitialListener listener) {
        // Consent is pushed again before each load, so a change made since init reaches the SDK.
        InMobiSdk.updateGDPRConsent(getGDPRConsentJSONObject());
        mInMobiInterstitialAd = new InMobiStaticInterstitialAd(context, adBase, listener);
        mInMobiInterstitialAd.load();
    }

    static class InMobiStaticInterstitialAd extends BaseStaticInterstitialAd<com.inmobi.ads.InMobiInterstitial> {

        /**
         * Set in onStarkAdLoad and null until a load starts, so isAdLoaded returns false and show
         * does nothing before then.
         */
        private com.inmobi.ads.InMobiInterstitial mInterstitialAd;

        public InMobiStaticInterstitialAd(Context context,
                                          InterstitialRequestParameter adBase, CustomEventInterstitialListener customEventBase) {
            super(context, adBase, customEventBase);
        }

        /**
         * The field initializer runs before the constructor body, so the listener exists before
         * any load; its callbacks call this wrapper's succeed, fail and notify methods.
         */
        private InterstitialAdEventListener interstitialAdEventListener = new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
                super.onAdLoadSucceeded(inMobiInterstitial);
                // succeed receives the held mInterstitialAd field, not the callback's argument.
                succeed(mInterstitialAd);
            }

            @Override
            public void onAdLoadFailed(com.inmobi.ads.InMobiInterstitial inMobiInterstitial,
                                       InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                // Same mapping as the banner adapter: for example, NO_FILL becomes
                // NETWORK_NO_FILL, REQUEST_TIMED_OUT becomes NETWORK_TIMEOUT, and any code not
                // listed becomes UNSPECIFIED.
                AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.AD_ACTIVE) {
                    errorCode = AdErrorCode.AD_ACTIVED;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE) {
                    errorCode = AdErrorCode.AD_EXPIRED;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST) {
                    errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED) {
                    errorCode = AdErrorCode.GDPR_COMPLIANCE_ENFORCED;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR) {
                    errorCode = AdErrorCode.INTERNAL_ERROR;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES) {
                    errorCode = AdErrorCode.INTERNAL_ERROR;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE) {
                    errorCode = AdErrorCode.CONNECTION_ERROR;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                    errorCode = AdErrorCode.NETWORK_NO_FILL;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD) {
                    errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_INVALID) {
                    errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_PENDING) {
                    errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT) {
                    errorCode = AdErrorCode.NETWORK_TIMEOUT;
                } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.SERVER_ERROR) {
                    errorCode = AdErrorCode.SERVER_ERROR;
                } else {
                    errorCode = AdErrorCode.UNSPECIFIED;
                }
                fail(errorCode);
            }

            @Override
            public void onAdClicked(com.inmobi.ads.InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                // Each event first runs the SDK listener's default, then notifies the Stark base
                // class.
                super.onAdClicked(inMobiInterstitial, map);
                notifyAdClicked();
            }

            @Override
            public void onAdDisplayed(com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
                super.onAdDisplayed(inMobiInterstitial);
                notifyAdDisplayed();
            }

            @Override
            public void onAdDismissed(com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
                super.onAdDismissed(inMobiInterstitial);
                notifyAdDismissed();
            }
        };

        @Override
        public boolean isAdLoaded() {
            // Readiness is asked of the SDK object on each call rather than cached.
            if(mInterstitialAd != null && mInterstitialAd.isReady()) {
                return true;
            }
            return false;
        }

        @Override
        public void setContentAd(com.inmobi.ads.InMobiInterstitial ad) {}

        @Override
        public void onStarkAdLoad() {
            long placementId = 0L;
            try {
                // A placement id that is not a decimal long fails the request with
                // NETWORK_INVALID_PARAMETER before any SDK object is made; "abc" fails, while
                // "1234567890123" parses.
                placementId = Long.valueOf(mPlacementId);
            } catch (Exception e) {
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }
            // mContext and mPlacementId come from the base class, and the new interstitial
            // replaces any one this wrapper held before.
            mInterstitialAd = new com.inmobi.ads.InMobiInterstitial(mContext, placementId, interstitialAdEventListener);
            mInterstitialAd.load();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public BaseStaticInterstitialAd<com.inmobi.ads.InMobiInterstitial> onStarkAdSucceed(com.inmobi.ads.InMobiInterstitial ad) {
            // The wrapper itself is handed back as the loaded ad, because it already holds the
            // interstitial that show uses.
            return this;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void show() {
            // show does nothing unless the interstitial is ready, and any exception from the SDK's
            // show is swallowed without being reported.
            if(mInterstitialAd != null && mInterstitialAd.isReady()) {
                try {
                    mInterstitialAd.show();
                } catch (Exception e) {}
            }
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public void destroy() {}
    }
}
