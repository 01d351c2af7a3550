/*
 * Adapts the Vungle SDK to the Stark rewarded-ad contract, following the same flow as the
 * interstitial adapter with an added reward step. init reads the app id from manifest meta-data,
 * starts the SDK once and sets consent. loadAd creates a VungleStaticRewardAd whose onStarkAdLoad
 * starts the SDK when needed and loads the placement. Load callbacks become succeed or fail, and
 * play callbacks report display, click, reward and dismissal. Unlike the interstitial, show calls
 * playAd on the caller's thread.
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
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class VungleRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {

    private static final String APP_ID = "com.vungle.app.key";

    public static final String TAG = "Stark.VungleRewardAd";
    public static final boolean DEBUG = false;

    private VungleStaticRewardAd vungleStaticRewardAd;
    /**
     * Cached app id. An exception from the meta-data lookup is swallowed, leaving it null or empty
     * and passed on as is, and the lookup is retried on the next call.
     */
    private String appid;

    @Override
    public void loadAd(Context context, RewardRequestParameter localExtras, CustomEventRewardListener vungleListener) {
        if (TextUtils.isEmpty(appid)) {
            try {
                appid = AppUtils.getMetaDataString(context, APP_ID);
            } catch (Exception e) {
            }
        }
        // A fresh wrapper replaces any previous one, so destroy only reaches the wrapper from the
        // latest loadAd.
        vungleStaticRewardAd = new VungleStaticRewardAd(context,localExtras, vungleListener, appid);
        vungleStaticRewardAd.load();
    }

    @Override
    public void init(Context context) {
        super.init(context);
        if (isSupport()) {
            if (TextUtils.isEmpty(appid)) {
                try {
                    appid = AppUtils.getMetaDataString(context, APP_ID);
                } catch (Exception e) {
                }
            }
            // Runs Vungle.init only if the SDK is not started. A failed start is ignored here, and
            // the wrapper's onStarkAdLoad retries it.
            if (!Vungle.isInitialized()) {
                Vungle.init(appid, context, new InitCallback() {
                    @Override
                    public void onSuccess() {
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
        if (vungleStaticRewardAd != null) {
            vungleStaticRewardAd.destroy();
        }
    }

    @Override
    public String getSourceTag() {
        return "vun";
    }

    @Override
    public String getSourceParseTag() {
        // This parse tag differs from the interstitial adapter's, while the source tag is shared.
        return "vr";
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName never returns null; it either finds the SDK class or throws. The
            // Throwable catch also covers linkage errors, so the method returns false only when
            // the SDK cannot be loaded.
            if (Class.forName("com.vungle.warren.Vungle") != null) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    static class VungleStaticRewardAd extends BaseStaticRewardAd<VungleStaticRewardAd> {
        /**
         * Main-thread handler created with each wrapper; show in this class does not post through
         * it.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        private AdConfig vungleConfig = new AdConfig();
        private String vungleAppId;

        public VungleStaticRewardAd(Context context, RewardRequestParameter localExtras,
                                    CustomEventRewardListener listener, String vungleAppId) {
            super(context, localExtras, listener);
            this.vungleAppId = vungleAppId;
        }

        @Override
        public boolean isAdLoaded() {
            // Playability comes straight from the SDK for the placement, not from a stored load
            // flag.
            return Vungle.canPlayAd(mPlacementId);
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode mVungleError) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            // Without a started SDK, loading is chained after init success, with consent set
            // first. An init failure reports AD_SOURCE_NOT_INIT and skips the load.
            if (!Vungle.isInitialized()) {
                Vungle.init(vungleAppId,mContext, new InitCallback() {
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
        public void setContentAd(VungleStaticRewardAd tpRewardAd) {
        }

        @Override
        public BaseStaticRewardAd<VungleStaticRewardAd> onStarkAdSucceed(VungleStaticRewardAd tpRewardAd) {
            return this;
        }

        @Override
        public void show() {
            try {
                // Runs on the caller's thread. When the placement cannot play, or playAd throws,
                // the call ends silently with no listener callback.
                if (Vungle.canPlayAd(mPlacementId)) {
                    Vungle.playAd(mPlacementId, vungleConfig, vunglePlayAdCallback);
                }
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onStarkAdDestroy() {
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }


        /**
         * Although declared after the methods that use it, this instance field is initialized
         * during construction, before loadAd calls load.
         */
        private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                succeed(VungleStaticRewardAd.this);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                // A throwable that is not a VungleException, or null, throws inside the try and
                // ends in the catch as UNSPECIFIED. Code 0 gives NETWORK_INVALID_PARAMETER and
                // code 9 gives AD_SOURCE_NOT_INIT. An unlisted code such as 5 falls to the
                // default, UNSPECIFIED.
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

        private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
            @Override
            public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                // Events fire in a fixed order: a click if the CTA was used, a reward only when
                // the SDK reports a successful view, then dismissal in every case. An ad ending
                // with wasSuccessfulView false is dismissed without a reward.
                if (wasCallToActionClicked) {
                    notifyAdClicked();
                }
                if (wasSuccessfulView) {
                    // The RewardTerm is built with its no-argument constructor; nothing from the
                    // callback is copied into it.
                    notifyRewarded(new RewardTerm());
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
