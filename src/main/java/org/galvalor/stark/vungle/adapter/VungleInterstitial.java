/*
 * Adapts the Vungle SDK to the Stark interstitial contract. init checks that the SDK is on the
 * classpath, reads the app id from manifest meta-data and starts the SDK once, then pushes the
 * user's consent choice. loadAd wraps each request in a VungleStaticInterstitial, whose
 * onStarkAdLoad starts the SDK if needed and then loads the placement. The SDK's load and play
 * callbacks become the base class's succeed, fail and notify calls. show later plays the loaded
 * placement on the main thread, and destroy forwards only to the most recent wrapper.
 */
package org.galvalor.stark.vungle.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class VungleInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    /**
     * Manifest meta-data key for the Vungle app id; init and loadAd read it only while appId is
     * still empty.
     */
    private static final String APP_ID = "com.vungle.app.key";

    public static final String TAG = "VungleInterstitial";
    public static final boolean DEBUG = false;
    private String appId;
    /**
     * Only the wrapper from the latest loadAd call is kept; an earlier one is overwritten and
     * destroy no longer reaches it.
     */
    private VungleStaticInterstitial vungleStaticInterstitial;

    @Override
    public void loadAd(Context context, InterstitialRequestParameter localExtras, CustomEventInterstitialListener listener) {
        // Each call builds a new wrapper with its own context, extras and listener.
        // The app id is read from manifest meta-data once and kept. A lookup error is
        // swallowed, so appId can stay null or empty and is passed on that way.
        if (TextUtils.isEmpty(appId)) {
            try {
                appId = AppUtils.getMetaDataString(context, APP_ID);
            } catch (Exception e) {
            }
        }
        vungleStaticInterstitial = new VungleStaticInterstitial(context, localExtras, listener, appId);
        vungleStaticInterstitial.load();
    }

    @Override
    public void init(Context context) {
        // The base init runs before the SDK check, so it happens even when Vungle is absent.
        super.init(context);
        if (isSupport()) {
            if (TextUtils.isEmpty(appId)) {
                try {
                    appId = AppUtils.getMetaDataString(context, APP_ID);
                } catch (Exception e) {
                }
            }
            // Vungle.init is skipped once the SDK reports itself initialized, so repeated init
            // calls do not start it again. If this start fails, onError does nothing and the SDK
            // stays uninitialized, so the next onStarkAdLoad calls Vungle.init itself.
            if (!Vungle.isInitialized()) {
                Vungle.init(appId, context, new InitCallback() {
                    @Override
                    public void onSuccess() {
                        // Consent is pushed only after a successful start: OPTED_OUT when
                        // personalized ads are disabled, otherwise OPTED_IN, each with the same
                        // version string.
                        if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                        } else {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {
                    }
                });
            }
        }
    }

    @Override
    public void destroy() {
        if (vungleStaticInterstitial != null) {
            vungleStaticInterstitial.destroy();
        }
    }

    @Override
    public String getSourceTag() {
        // Both adapters in this package report this same source tag, while their parse tags
        // differ.
        return "vun";
    }

    @Override
    public String getSourceParseTag() {
        return "vun1";
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName either returns the class or throws, so this returns true exactly when
            // the SDK class can be loaded. A missing SDK shows up as ClassNotFoundException or a
            // linkage error, and the Throwable catch covers both.
            if (Class.forName("com.vungle.warren.Vungle") != null) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }


    static class VungleStaticInterstitial extends BaseStaticInterstitialAd<VungleStaticInterstitial> {
        /**
         * Handler on the main looper, used by show so that playback starts on the UI thread
         * whatever thread calls show.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        /**
         * Default AdConfig, passed unchanged to every playAd call.
         */
        private AdConfig vungleConfig = new AdConfig();
        private String vungleAppId;
        /**
         * Created with each wrapper, so load results reach this instance's succeed and fail,
         * including a load chained from the init callback in onStarkAdLoad.
         */
        private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                succeed(VungleStaticInterstitial.this);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                // The cast assumes a VungleException; any other throwable, or null, throws inside
                // the try and ends in the catch as UNSPECIFIED. For example, code 8 gives
                // LOAD_TOO_FREQUENTLY, while an unlisted code such as 3 takes the default and
                // gives UNSPECIFIED.
                try {
                    AdErrorCode mVungleError;
                    // Map Vungle exception codes to Stark error codes
                    switch (((VungleException) throwable).getExceptionCode()) {
                        case 0:
                            mVungleError = AdErrorCode.NETWORK_INVALID_PARAMETER;
                            break;
                        case 1:
                            mVungleError = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case 2:
                            mVungleError = AdErrorCode.UNSPECIFIED;
                            break;
                        case 8:
                            mVungleError = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            break;
                        case 9:
                            mVungleError = AdErrorCode.AD_SOURCE_NOT_INIT;
                            break;
                        default:
                            mVungleError = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    fail(mVungleError);
                } catch (Exception e) {
                    AdErrorCode mVungleError = AdErrorCode.UNSPECIFIED;
                    fail(mVungleError);
                }

            }
        };

        public VungleStaticInterstitial(Context context, InterstitialRequestParameter localExtras,
                                        CustomEventInterstitialListener listener, String vungleAppId) {
            super(context, localExtras, listener);
            this.vungleAppId = vungleAppId;
        }

        @Override
        public boolean isAdLoaded() {
            // Asks the SDK directly whether this placement can play, instead of keeping a local
            // loaded flag.
            return Vungle.canPlayAd(mPlacementId);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode mVungleError) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            // When the SDK is not yet started, loading waits for init success and consent is set
            // before loadAd. An init failure reports AD_SOURCE_NOT_INIT and no load is attempted.
            if (!Vungle.isInitialized()) {
                Vungle.init(vungleAppId, mContext, new InitCallback() {
                    @Override
                    public void onSuccess() {
                        if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                        } else {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                        }
                        Vungle.loadAd(mPlacementId, vungleLoadAdCallback);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        fail(AdErrorCode.AD_SOURCE_NOT_INIT);
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {
                    }
                });
            } else {
                Vungle.loadAd(mPlacementId, vungleLoadAdCallback);
            }
        }

        @Override
        public void setContentAd(VungleStaticInterstitial vungleInterstitial) {
        }

        @Override
        public BaseStaticInterstitialAd<VungleStaticInterstitial> onStarkAdSucceed(VungleStaticInterstitial vungleInterstitial) {
            return this;
        }

        @Override
        public void show() {
            try {
                // The playable check runs inside the posted task, at the moment it executes. If
                // the placement cannot play then, nothing is played and no listener callback
                // fires.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Vungle.canPlayAd(mPlacementId)) {
                            Vungle.playAd(mPlacementId, vungleConfig, vunglePlayAdCallback);
                        }
                    }
                });
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onStarkAdDestroy() {
        }

        private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
            @Override
            public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                // A CTA click is reported before the dismissal. Dismissal is reported whether or
                // not the ad completed, because the completed flag is not read.
                if (isCTAClicked) {
                    notifyAdClicked();
                }
                notifyAdDismissed();
            }

            @Override
            public void onAdStart(String placementId) {
                notifyAdDisplayed();
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                // Every play error reports UNSPECIFIED; the throwable is not inspected.
                AdErrorCode mVungleError = AdErrorCode.UNSPECIFIED;
                fail(mVungleError);
            }
        };
    }
}
