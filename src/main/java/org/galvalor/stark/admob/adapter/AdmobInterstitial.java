/*
 * Loads and shows AdMob full-screen interstitials for the Stark interstitial pipeline. init starts
 * MobileAds when the app metadata holds an app id. loadAd creates an AdmobStaticInterstitialAd
 * that both performs the load and serves as the ad object. Its load posts to the main thread,
 * checks the shared interval helper and creates an InterstitialAd, whose listener maps AdMob
 * callbacks onto the Stark notify and fail methods. show also posts to the main thread and
 * displays only an ad that reports itself loaded.
 */
package org.galvalor.stark.admob.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class AdmobInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    /**
     * Holds only the most recent ad. loadAd replaces it, and destroy reaches only that one.
     */
    private AdmobStaticInterstitialAd mAdmobInterstitialAd;

    private static final String TAG = "Stark.AdmobInterstitial";
    public static final boolean DEBUG = false;

    /**
     * Metadata key whose value, when non-empty, is passed to MobileAds.initialize.
     */
    private static final String APP_ID = "com.google.android.gms.ads.APPLICATION_ID";

    @Override
    public void destroy() {
        if (mAdmobInterstitialAd != null) {
            mAdmobInterstitialAd.destroy();
        }
    }

    /**
     * "ab1" identifies this interstitial adapter. The source tag "ab" is shared with both banner
     * adapters.
     */
    @Override
    public String getSourceParseTag() {
        return "ab1";
    }

    @Override
    public String getSourceTag() {
        return "ab";
    }

    /**
     * A missing or empty app id skips MobileAds initialization. Exceptions from the lookup or from
     * initialization are swallowed, so init still returns normally.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        try {
            String appId = AppUtils.getMetaDataString(context, APP_ID);
            if (!TextUtils.isEmpty(appId)) {
                MobileAds.initialize(context, appId);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Each call builds a new wrapper from the caller's context and starts its load. The previous
     * wrapper is simply replaced.
     */
    @Override
    public void loadAd(Context context,
                          InterstitialRequestParameter nativeRequestParameter,
                          CustomEventInterstitialListener customEventListener) {
        mAdmobInterstitialAd = new AdmobStaticInterstitialAd(context, nativeRequestParameter, customEventListener);
        mAdmobInterstitialAd.load();
    }

    /**
     * True only when the InterstitialAd class loads. Any Throwable, such as a missing class,
     * yields false.
     */
    @Override
    public boolean isSupport() {
        try {
            Class<?> interstitialAdCls = Class.forName("com.google.android.gms.ads.InterstitialAd");
            if (interstitialAdCls != null) {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }

        return false;

    }

    /**
     * Serves as both the loader and the loaded ad: onStarkAdSucceed returns this, and the AdMob
     * object lives in mInterstitialAd once the posted load has run.
     */
    static class AdmobStaticInterstitialAd extends BaseStaticInterstitialAd<InterstitialAd> {

        private InterstitialAd mInterstitialAd;

        /**
         * Bound to the main looper, so load and show run on the UI thread whichever thread calls
         * them.
         */
        private Handler uiHandler;

        public AdmobStaticInterstitialAd(Context context,
                                         InterstitialRequestParameter interstitialRequestParameter,
                                         CustomEventInterstitialListener interstitialListener) {
            super(context, interstitialRequestParameter, interstitialListener);

            uiHandler = new Handler(Looper.getMainLooper());

        }


        /**
         * Posts the show request. If the ad is null or not yet loaded when the runnable runs,
         * nothing is shown and no callback fires.
         */
        @Override
        public void show() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

        /**
         * Stays false until the posted load has created the ad and AdMob reports it loaded.
         */
        @Override
        public boolean isAdLoaded() {
            return mInterstitialAd != null && mInterstitialAd.isLoaded();
        }

        @Override
        public void destroy() {

        }

        /**
         * Returns this wrapper. The argument is the same object already held in mInterstitialAd.
         */
        @Override
        public BaseStaticInterstitialAd<InterstitialAd> onStarkAdSucceed(InterstitialAd adObject) {

            return this;
        }

        @Override
        public void setContentAd(InterstitialAd adObject) {

        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        /**
         * The whole load runs later on the main thread, so even an interval-limit failure is
         * reported asynchronously rather than from inside this call.
         */
        @Override
        public void onStarkAdLoad() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Failing the shared interval check reports SOURCE_IN_INTERVAL_LIMIT and
                        // leaves any earlier mInterstitialAd in place.
                        if (!AdmobSourceHelper.isOverLoadIntervalLimit()) {
                            // limit load
                            fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                            return;
                        }

                        // Built from the base class's mContext and mPlacementId.
                        mInterstitialAd = new InterstitialAd(mContext);
                        mInterstitialAd.setAdUnitId(mPlacementId);

                        mInterstitialAd.setAdListener(new AdListener() {
                            // Closing maps to dismissed, opening to displayed, and leaving the
                            // application to clicked.
                            @Override
                            public void onAdClosed() {
                                notifyAdDismissed();
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                // Both internal and network errors become CONNECTION_ERROR,
                                // invalid requests become NETWORK_INVALID_REQUEST, and
                                // unrecognised codes become UNSPECIFIED.
                                AdErrorCode errorCode;
                                switch (i) {
                                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                        errorCode = AdErrorCode.CONNECTION_ERROR;
                                        break;
                                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                        errorCode = AdErrorCode.NETWORK_INVALID_REQUEST;
                                        break;
                                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                        errorCode = AdErrorCode.CONNECTION_ERROR;
                                        break;
                                    case AdRequest.ERROR_CODE_NO_FILL:
                                        errorCode = AdErrorCode.NETWORK_NO_FILL;
                                        break;
                                    default:
                                        errorCode = AdErrorCode.UNSPECIFIED;
                                        break;
                                }

                                fail(errorCode);
                            }

                            @Override
                            public void onAdLeftApplication() {
                                notifyAdClicked();
                            }

                            @Override
                            public void onAdLoaded() {
                                // succeed receives the same InterstitialAd that is kept in
                                // mInterstitialAd for isAdLoaded and show.
                                succeed(mInterstitialAd);
                            }

                            @Override
                            public void onAdOpened() {
                                notifyAdDisplayed();
                            }
                        });

                        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                        // When personalized ads are not enabled, an "npa" extra of "1" is added
                        // for AdMobAdapter.
                        if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }

                        mInterstitialAd.loadAd(adRequestBuilder.build());
                        // The load time is recorded as soon as the request is issued, before any
                        // listener callback.
                        AdmobSourceHelper.setSourceLoadTime();
                    }
                });
            } catch (Exception e) {

            }
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }
    }
}
