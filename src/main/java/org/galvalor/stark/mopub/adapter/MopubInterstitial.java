/*
 * Loads and shows a MoPub interstitial through Stark's interstitial pipeline. MopubInterstitial
 * creates a new MopubStaticInterstitialAd on each loadAd and forwards destroy to the latest one.
 * That object is both the loader and the result: it starts MoPub SDK initialization through
 * MoPubStarkInit when needed and observes it, so update() can start the load once a main Activity
 * exists. startLoad syncs consent, builds the MoPubInterstitial on the main Activity and turns
 * load callbacks into succeed or fail. Display, click and dismiss events go through the static
 * MopubStatic.mopubInterstitial, which show() sets before showing.
 */
package org.galvalor.stark.mopub.adapter;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Observable;
import java.util.Observer;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.mopub.adapter.init.MoPubStarkInit;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class MopubInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    private static final String TAG = "MopubInterstitial";
    public static final boolean DEBUG = false;

    /**
     * Replaced on every loadAd, so destroy acts only on the most recent ad.
     */
    private MopubStaticInterstitialAd mopubStaticInterstitialAd;

    @Override
    public void destroy() {
        if (mopubStaticInterstitialAd != null) {
            mopubStaticInterstitialAd.destroy();
        }
    }

    @Override
    public String getSourceParseTag() {
        return "mp1";
    }

    @Override
    public String getSourceTag() {
        return "mp";
    }

    @Override
    public boolean isSupport() {
        // Catching Throwable also covers linkage errors from the lookup, so any failure to load
        // the class yields false.
        try {
            Class<?> mopubClass = Class.forName("com.mopub.mobileads.MoPubInterstitial");
            if (mopubClass != null) {
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    @Override
    public void loadAd(Context context, final InterstitialRequestParameter interstitialParameter, final CustomEventInterstitialListener customEventInterstitialListener) {
        mopubStaticInterstitialAd = new MopubStaticInterstitialAd(context, interstitialParameter, customEventInterstitialListener);
        mopubStaticInterstitialAd.load();
    }

    static class MopubStaticInterstitialAd extends BaseStaticInterstitialAd<MoPubInterstitial> implements Observer {

        private MoPubInterstitial moPubInterstitial;
        /**
         * Set by onStarkAdLoad and never cleared; update() starts a load only after a load was
         * requested.
         */
        private boolean retryLoad;

        /**
         * True from the start of loading until a load callback arrives; onStarkAdLoad checks it so
         * no second request starts while one is pending.
         */
        private boolean isLoading;

        public MopubStaticInterstitialAd(Context context, InterstitialRequestParameter interstitialParameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, interstitialParameter, customEventInterstitialListener);
            // Registration lets MoPubStarkInit notifications reach update() for this ad.
            MoPubStarkInit.getInstance().addObservers(this);
        }

        @Override
        public boolean isAdLoaded() {
            // An ad counts as loaded only when startLoad has created the interstitial and MoPub
            // reports it ready; show() depends on this.
            return moPubInterstitial != null && moPubInterstitial.isReady();
        }

        @Override
        public void setContentAd(MoPubInterstitial nativeAd) {

        }

        @Override
        public void onStarkAdDestroy() {
            if (moPubInterstitial != null) {
                moPubInterstitial.destroy();
            }
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        /**
         * Same flow as the banner loader: with no SDK, either fail with CONTEXT_ERROR when there
         * is no main Activity or start initialization and wait for update(); with the SDK ready,
         * start only when idle and MoPubStarkInit.isInitAfterOneMinute is true.
         */
        @Override
        public void onStarkAdLoad() {
            retryLoad = true;
            if (!MoPub.isSdkInitialized()) {
                Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                if (activity == null) {
                    fail(AdErrorCode.CONTEXT_ERROR);
                } else {
                    MoPubStarkInit.getInstance().init(activity, mPlacementId);
                }
            } else if (!isLoading && MoPubStarkInit.isInitAfterOneMinute) {
                startLoad();
            }
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public BaseStaticInterstitialAd<MoPubInterstitial> onStarkAdSucceed(MoPubInterstitial ad) {
            // The ad object is its own result, keeping the MoPubInterstitial inside it for show()
            // and isAdLoaded().
            return this;
        }

        public void startLoad() {
            // Consent is synced first, granting or revoking only on mismatch; e.g. Stark enabling
            // personalization while MoPub cannot collect leads to grantConsent.
            final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
            final boolean canPersonalAD = personalInfoManager.canCollectPersonalInformation();

            final boolean consentPersonalAd = StarkConsentSupport.isPersonalizedAdEnable();
            if (canPersonalAD != consentPersonalAd) {
                if (consentPersonalAd) {
                    personalInfoManager.grantConsent();
                } else {
                    personalInfoManager.revokeConsent();
                }
            }

            // The interstitial is built on an Activity, so a missing main Activity fails with
            // CONTEXT_ERROR even when the SDK is initialized.
            final Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (activity == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
            } else {
                moPubInterstitial = new MoPubInterstitial(activity, mPlacementId);
                moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        isLoading = false;
                        succeed(interstitial);
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        isLoading = false;
                        AdErrorCode adErrorCode;
                        // Same mapping as the banner: e.g. SERVER_ERROR becomes SERVER_ERROR, and
                        // any unlisted or null code becomes UNSPECIFIED.
                        if (MoPubErrorCode.NETWORK_INVALID_STATE.equals(errorCode)) {
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                        } else if (MoPubErrorCode.NO_FILL.equals(errorCode)) {
                            adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                        } else if (MoPubErrorCode.INTERNAL_ERROR.equals(errorCode)) {
                            adErrorCode = AdErrorCode.INTERNAL_ERROR;
                        } else if (MoPubErrorCode.SERVER_ERROR.equals(errorCode)) {
                            adErrorCode = AdErrorCode.SERVER_ERROR;
                        } else {
                            adErrorCode = AdErrorCode.UNSPECIFIED;
                        }
                        fail(adErrorCode);
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                        // Display, click and dismiss go to the ad recorded by show() in the static
                        // field, not necessarily this instance; nothing is reported while that
                        // field is null.
                        if (MopubStatic.mopubInterstitial != null) {
                            MopubStatic.mopubInterstitial.notifyAdDisplayed();
                        }
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        if (MopubStatic.mopubInterstitial != null) {
                            MopubStatic.mopubInterstitial.notifyAdClicked();
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        if (MopubStatic.mopubInterstitial != null) {
                            MopubStatic.mopubInterstitial.notifyAdDismissed();
                        }
                    }
                });
                moPubInterstitial.load();
                isLoading = true;
            }
        }

        @Override
        public void show() {
            if (isAdLoaded()) {
                // Recorded before show() so the shown callback finds this instance; when the ad is
                // not loaded, the call does nothing.
                MopubStatic.mopubInterstitial = this;
                moPubInterstitial.show();
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            // A main Activity is required before retrying, because startLoad would otherwise fail
            // at once with CONTEXT_ERROR.
            if (StarkLifecycleManager.getInstance(mContext).getMainActivity() != null) {
                if (retryLoad) {
                    startLoad();
                }
            }
        }
    }
}
