/*
 * Adapts AppLovin interstitials to Stark's interstitial contract. The network object reports its
 * tags, checks that the SDK is on the classpath and initializes it. loadAd builds an
 * AppLovinStaticInterstitialAd and loads it. That ad's onStarkAdLoad applies consent, creates the
 * dialog and requests the next ad for the placement's zone, reporting either succeed or a mapped
 * AdErrorCode. show posts to the main thread, attaches the click and display listeners and renders
 * the stored ad; those listeners forward to the base class's notifications.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class AppLovinInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    /**
     * Only the latest ad is held. Each loadAd replaces it, so destroy reaches only the most recent
     * one.
     */
    private AppLovinStaticInterstitialAd mAppLovinInterstitialAd;
    private static final String TAG = "Stark.AppLovinInterstitial";
    public static final boolean DEBUG = false;

    @Override
    public String getSourceParseTag() {
        return "al1";
    }

    @Override
    public String getSourceTag() {
        // The source tag "al" is the same one the AppLovin banner adapter uses; the parse tag
        // "al1" tells them apart.
        return "al";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    public boolean isSupport() {
        // Looking up the SDK class at runtime makes a missing AppLovin library yield false rather
        // than a crash. Catching Throwable also covers linkage errors.
        try {
            Class.forName("com.applovin.adview.AppLovinInterstitialAdDialog");
            return true;
        } catch (Throwable ignore) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context,
                       InterstitialRequestParameter adRequestParameter,
                       CustomEventInterstitialListener listener) {
        mAppLovinInterstitialAd = new AppLovinStaticInterstitialAd(context, adRequestParameter, listener);
        mAppLovinInterstitialAd.load();
    }

    @Override
    public void destroy() {
        if (mAppLovinInterstitialAd != null) {
            mAppLovinInterstitialAd.destroy();
        }
    }

    static class AppLovinStaticInterstitialAd extends BaseStaticInterstitialAd<AppLovinStaticInterstitialAd> {


        /**
         * Bound to the main looper, so show can be called from any thread and the dialog is still
         * rendered on the UI thread.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        private AppLovinInterstitialAdDialog interstitialAd;
        /**
         * Set when the ad arrives. show needs both this and the dialog to be non-null before it
         * renders anything.
         */
        private AppLovinAd currentAd;
        private Context mContext;

        public AppLovinStaticInterstitialAd(Context context,
                                            InterstitialRequestParameter adRequestParameter,
                                            CustomEventInterstitialListener customEventListener) {
            super(context, adRequestParameter, customEventListener);
            this.mContext = context;
        }


        @Override
        public BaseStaticInterstitialAd<AppLovinStaticInterstitialAd> onStarkAdSucceed(final AppLovinStaticInterstitialAd appLovinInterstitialAd) {
            // The ad object serves as its own loaded result, so no separate wrapper is built.
            return this;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void setContentAd(AppLovinStaticInterstitialAd appLovinInterstitialAd) {

        }

        @Override
        public void onStarkAdDestroy() {
            // Dismissing and clearing the dialog makes isAdLoaded false and turns any later show
            // into a no-op.
            if (interstitialAd != null) {
                interstitialAd.dismiss();
                interstitialAd = null;
            }
        }

        @Override
        public boolean isAdLoaded() {
            // This becomes true as soon as onStarkAdLoad creates the dialog, which happens before
            // adReceived sets currentAd.
            return interstitialAd != null;
        }

        @Override
        public void onStarkAdLoad() {
            // Consent is applied before the dialog is created and the request goes out, so the
            // request reflects the current personalized-ads choice.
            AppLovinPrivacySettings.setHasUserConsent(StarkConsentSupport.isPersonalizedAdEnable(), mContext);
            interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(mContext), mContext);
            // The inherited placement id is used as the AppLovin zone id.
            AppLovinSdk.getInstance(mContext).getAdService().loadNextAdForZoneId(mPlacementId, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    currentAd = appLovinAd;
                    succeed(AppLovinStaticInterstitialAd.this);
                }

                @Override
                public void failedToReceiveAd(int i) {
                    AdErrorCode adErrorCode;
                    // Both -103 and -400 map to CONNECTION_ERROR, 204 to NETWORK_NO_FILL and -500
                    // to NETWORK_TIMEOUT. Any other code, for example -1, becomes UNSPECIFIED.
                    switch (i) {
                        case -103:
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case 204:
                            adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case -400:
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case -500:
                            adErrorCode = AdErrorCode.NETWORK_TIMEOUT;
                            break;
                        default:
                            adErrorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    fail(adErrorCode);
                }
            });

        }

        @Override
        public void destroy() {

        }

        @Override
        public void show() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd != null && currentAd != null) {
                            // The listeners are attached right before each showAndRender, so
                            // display, dismiss and click callbacks reach this ad's notifications.
                            interstitialAd.setAdClickListener(appLovinAdClickListener);
                            interstitialAd.setAdDisplayListener(appLovinAdDisplayListener);
                            interstitialAd.showAndRender(currentAd);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * adDisplayed maps to notifyAdDisplayed and adHidden to notifyAdDismissed.
         */
        AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                notifyAdDisplayed();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                notifyAdDismissed();
            }
        };
        AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                notifyAdClicked();
            }
        };
    }
}
