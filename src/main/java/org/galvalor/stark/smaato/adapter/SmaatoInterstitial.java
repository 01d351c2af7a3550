/*
 * Adapts the Smaato multi-format interstitial to the Stark interstitial contract. loadAd creates a
 * SmaatoStaticInterstitialAd that acts as both loader and ad. Its onStarkAdLoad writes the consent
 * keys, sets the publisher and adspace ids and starts an asynchronous load. The SDK listener then
 * turns readiness, show, close, landing-page and failure callbacks into the base class's
 * notifications. show and isAdLoaded both depend on the SDK's ready-to-show state.
 */
package org.galvalor.stark.smaato.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.multiadformat.MultiFormatInterstitial;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkSDK;

@SuppressLint("LongLogTag")
public class SmaatoInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.SmaatoInterstitial";

    /**
     * Replaced on each loadAd, so destroy reaches only the latest interstitial.
     */
    private SmaatoStaticInterstitialAd mSmaatoInterstitialAd;

    @Override
    public String getSourceTag() {
        return "sm";
    }

    @Override
    public String getSourceParseTag() {
        // "sm1" separates this adapter's parsing from the banner's "smn", while both share the
        // source tag "sm".
        return "sm1";
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public boolean isSupport() {
        try {
            // Probes the interstitial class, not BannerView, so this adapter's support does not
            // depend on the banner classes.
            Class cls = Class.forName("com.smaato.soma.multiadformat.MultiFormatInterstitial");
            if (cls != null) {
                return true;
            }
        } catch (Throwable e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
        // Unlike the banner adapter, the context passed to loadAd is used here.
        mSmaatoInterstitialAd = new SmaatoStaticInterstitialAd(context, requestParameter, customEventInterstitialListener);
        mSmaatoInterstitialAd.load();
    }

    @Override
    public void destroy() {
        if (mSmaatoInterstitialAd != null) {
            mSmaatoInterstitialAd.destroy();
        }
    }

    static class SmaatoStaticInterstitialAd extends BaseStaticInterstitialAd<MultiFormatInterstitial> {

        private MultiFormatInterstitial mInterstitialAd;

        /**
         * Name of the manifest meta-data entry that is read as an int publisher id.
         */
        private String publisherKey = "com.smaato.publisherId";

        public SmaatoStaticInterstitialAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, requestParameter, customEventInterstitialListener);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;

        }

        @Override
        public void onStarkAdLoad() {

            // Publish the GDPR consent state under the IAB keys read by the Smaato SDK
            SharedPreferences mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor edit = mPreference.edit();
            // With no Stark parameter available the user is treated as not subject to GDPR.
            if (StarkSDK.getStarkParameter() != null && StarkSDK.getStarkParameter().isEuropean()) {
                edit.putString("IABConsent_SubjectToGDPR", "1");
                edit.putString("IABConsent_ConsentString", StarkConsentSupport.isPersonalizedAdEnable() ? "1" : "0");
            } else {
                edit.putString("IABConsent_SubjectToGDPR", "0");
            }
            edit.apply();

            mInterstitialAd = new MultiFormatInterstitial(mContext);
            // A missing publisher id or a non-numeric placement id fails the load before any
            // request is sent. No ad dimension is set for this format.
            try {
                int publishId = AppUtils.getMetaDataInt(mContext, publisherKey);
                mInterstitialAd.getAdSettings().setPublisherId(publishId);
                // A placement id such as "678" becomes adspace 678; a non-numeric id throws and is
                // reported as NETWORK_INVALID_PARAMETER.
                mInterstitialAd.getAdSettings().setAdspaceId(Integer.parseInt(getPlacementID()));
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
                // Logged even when DEBUG is false, unlike the stack trace above.
                Log.e(TAG, "Invalid publisher id or placement id", e);
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }

            mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
                @Override
                public void onReadyToShow() {
                    // Success is signalled only once the SDK reports the ad ready to show, and the
                    // interstitial itself is passed on.
                    succeed(mInterstitialAd);
                }

                @Override
                public void onWillOpenLandingPage() {
                    notifyAdClicked();
                }

                @Override
                public void onWillShow() {
                    notifyAdDisplayed();
                }

                @Override
                public void onWillClose() {
                    notifyAdDismissed();
                }

                @Override
                public void onFailedToLoadAd() {
                    // The callback gives no reason, so every load failure is reported as no fill.
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            });
            // Starts the asynchronous load; the listener above receives the result.
            mInterstitialAd.asyncLoadNewBanner();
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            // Returns false for every error code.
            return false;
        }

        @Override
        public void onStarkAdDestroy() {
            // Releases the same interstitial as destroy below, so either path frees it.
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
        }

        @Override
        public BaseStaticInterstitialAd<MultiFormatInterstitial> onStarkAdSucceed(MultiFormatInterstitial ad) {
            // This object serves as its own loaded ad, so no separate wrapper is created.
            return this;
        }

        @Override
        public void setContentAd(MultiFormatInterstitial multiFormatInterstitial) {
        }

        @Override
        public void show() {
            // When the ad is not ready, show does nothing; exceptions thrown by the SDK's show are
            // swallowed.
            if (mInterstitialAd != null && mInterstitialAd.isReadyToShow()) {
                try {
                    mInterstitialAd.show();
                } catch (Exception e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public boolean isAdLoaded() {
            // Loaded means the SDK currently reports the ad ready to show, not merely that a load
            // finished.
            return mInterstitialAd != null && mInterstitialAd.isReadyToShow();
        }

        @Override
        public void destroy() {
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
        }


    }
}
