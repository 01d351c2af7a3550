/*
 * Adapts a com.facebook.ads InterstitialAd to the Stark BaseCustomNetWork contract. init makes
 * sure AudienceNetworkAds is initialized, and loadAd builds a FacebookStaticInterstitialAd and
 * calls load(). Its onStarkAdLoad checks two FbSourceHelper gates, creates the InterstitialAd and
 * wires a listener. That listener turns load, error, display, dismiss and click callbacks into
 * succeed, fail and notify calls; onStarkAdLoad then starts the load and stamps the load time.
 * show() posts to the main thread and shows the ad only once it reports loaded.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class FacebookInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    public static final boolean DEBUG = false;
    private static final String TAG = "FacebookInterstitial";

    public FacebookInterstitial() {

    }

    /**
     * Replaced on every loadAd call, so destroy() reaches only the latest ad.
     */
    private FacebookStaticInterstitialAd mFacebookInterstitialAd;

    @Override
    public void destroy() {
        if(mFacebookInterstitialAd != null) {
            mFacebookInterstitialAd.destroy();
        }
    }

    @Override
    public String getSourceTag() {
        return "an";
    }

    @Override
    public String getSourceParseTag() {
        return "an1";
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        // Initialization runs only when the SDK reports it is not yet initialized, so repeated
        // init calls skip it.
        if(!AudienceNetworkAds.isInitialized(context)){
            AudienceNetworkAds.initialize(context);
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Support means com.facebook.ads.InterstitialAd can be loaded by name; any Throwable
            // yields false.
            Class.forName("com.facebook.ads.InterstitialAd");
            return true;
        }catch (Throwable e) {
        }
        return  false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter interstitialRequestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
        mFacebookInterstitialAd = new FacebookStaticInterstitialAd(context, interstitialRequestParameter, customEventInterstitialListener);
        mFacebookInterstitialAd.load();
    }

    /**
     * The raw InterstitialAd is the content type, yet onStarkAdSucceed returns this wrapper, so
     * callers work with the wrapper rather than the SDK object.
     */
    static class FacebookStaticInterstitialAd extends BaseStaticInterstitialAd<InterstitialAd> {

        private InterstitialAd mInterstitialAd;

        public FacebookStaticInterstitialAd(Context context, InterstitialRequestParameter interstitialRequestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, interstitialRequestParameter, customEventInterstitialListener);
        }

        private Handler uiHandler = new Handler(Looper.getMainLooper());

        @Override
        public void destroy() {
            if(mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
        }

        @Override
        public boolean isAdLoaded() {
            return mInterstitialAd != null && mInterstitialAd.isAdLoaded();
        }

        @Override
        public boolean isExpired() {
            // While an ad exists, expiry is the SDK's isAdInvalidated(); before onStarkAdLoad
            // creates one, the base class decides.
            if(mInterstitialAd != null) {
                return mInterstitialAd.isAdInvalidated();
            }
            return super.isExpired();
        }

        @Override
        public void show() {
            try {
                // Posted to the main looper; if the ad has not finished loading, the post does
                // nothing.
                uiHandler.post(new Runnable() {
                    public void run() {
                        if(mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                });
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onStarkAdLoad() {
            // Both FbSourceHelper checks must return true. The first false ends the load with its
            // own error code, and setSourceLoadTime is skipped because no load was started.
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }

            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            // mContext and mPlacementId come from the base class; each load creates a new
            // InterstitialAd, replacing any earlier one in this wrapper.
            mInterstitialAd = new InterstitialAd(mContext, mPlacementId);

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    notifyAdDisplayed();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    notifyAdDismissed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdErrorCode code;
                    // SDK error codes map to AdErrorCode values. For example, 1002 gives
                    // LOAD_TOO_FREQUENTLY and also calls FbSourceHelper.setLoadedTooFrequently(),
                    // and an unlisted code such as 9999 falls to UNSPECIFIED.
                    switch (adError.getErrorCode()) {
                        case 2001:
                            code = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case 2000:
                            code = AdErrorCode.SERVER_ERROR;
                            break;
                        case 1001:
                            code = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case 3001:
                            code = AdErrorCode.MEDIATION_INTERNAL_ERROR;
                            break;
                        case 1002:
                            code = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                        case 1000:
                            code = AdErrorCode.CONNECTION_ERROR;
                            break;
                        default:
                            code = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    fail(code);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // succeed receives the raw InterstitialAd; onStarkAdSucceed then answers with
                    // this wrapper.
                    succeed(mInterstitialAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    notifyAdClicked();
                }

                // Impressions are not forwarded; display is reported from onInterstitialDisplayed
                // instead.
                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            mInterstitialAd.setAdListener(interstitialAdListener);
            mInterstitialAd.loadAd();
            // The time is stamped right after loadAd() starts the request, not when the load
            // finishes.
            FbSourceHelper.setSourceLoadTime();
        }

        /**
         * Nothing is copied from the ad, because show() and isAdLoaded() read mInterstitialAd
         * directly.
         */
        @Override
        public void setContentAd(InterstitialAd mInterstitialAd) {
        }



        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        /**
         * Left empty; this wrapper's destroy() override is what releases the InterstitialAd.
         */
        @Override
        public void onStarkAdDestroy() {
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public BaseStaticInterstitialAd<InterstitialAd> onStarkAdSucceed(InterstitialAd interstitialAd) {
            return this;
        }

    }

}
