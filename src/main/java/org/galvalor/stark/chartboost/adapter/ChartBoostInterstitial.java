/*
 * Adapts the Chartboost SDK to the mediation layer's interstitial contract. loadAd builds a
 * ChartBoostStaticInterstitialAd and starts its load, whose onStarkAdLoad reads the app
 * credentials from manifest metadata, starts the SDK on the main activity and asks it to cache the
 * placement. Results come back through the shared ChartboostAdListener singleton, into which each
 * load installs its own ChartboostInterAdListener, so only the most recently loaded ad receives
 * cache and failure callbacks. show() records the ad in ChartBoostStatic before displaying it, and
 * display, click and dismiss callbacks go to whatever ad is stored there.
 */
package org.galvalor.stark.chartboost.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

@SuppressLint("LongLogTag")
public class ChartBoostInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    private static final String TAG = "Stark.ChartBoostInterstitial";

    public static final boolean DEBUG = false;

    private ChartBoostStaticInterstitialAd chartBoostStaticInterstitialAd;

    /**
     * Class.forName either returns a class or throws, so this reports true exactly when the
     * Chartboost SDK is on the classpath; catching Throwable also turns linkage errors into false.
     */
    @Override
    public boolean isSupport() {
        try {
            if (Class.forName("com.chartboost.sdk.Chartboost") != null) {
                return true;
            }
        } catch (Throwable t) {
            return false;
        }
        return false;
    }

    @Override
    public String getSourceParseTag() {
        return "cb1";
    }

    @Override
    public String getSourceTag() {
        return "cb";
    }

    @Override
    public void loadAd(final Context context, final InterstitialRequestParameter parameter,
                          final CustomEventInterstitialListener customEventInterstitialListener) {
        // Each call replaces the previously held ad, so destroy() only reaches the most recent
        // one.
        chartBoostStaticInterstitialAd = new ChartBoostStaticInterstitialAd(context, parameter,
         customEventInterstitialListener);
        chartBoostStaticInterstitialAd.load();
    }

    @Override
    public void destroy() {
        if (chartBoostStaticInterstitialAd != null) {
            chartBoostStaticInterstitialAd.destroy();
        }
    }

    /**
     * Inner ad object whose onStarkAdLoad, isAdLoaded, show and onStarkAdDestroy bridge the base
     * class's hooks to static Chartboost calls.
     */
    static class ChartBoostStaticInterstitialAd
     extends BaseStaticInterstitialAd<ChartBoostStaticInterstitialAd> {

        //仅用于 Chartboost.startWithAppId
        private String appId;
        private String appSignature;
        private Context mContext;
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        /**
         * Set by the first matching cache callback after a load, so later cache callbacks for the
         * same placement don't call succeed() again; onStarkAdLoad clears it.
         */
        private boolean isLoaded = false;

        public ChartBoostStaticInterstitialAd(Context context,
                                              InterstitialRequestParameter parameter, CustomEventInterstitialListener listener) {
            super(context, parameter, listener);
            mContext = context;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public void onStarkAdLoad() {
            // The SDK is started against an Activity, so without a main activity the load fails
            // with CONTEXT_ERROR before any Chartboost call.
            final Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (activity == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            try {
                // String.valueOf turns a missing (null) metadata value into the text "null", which
                // is why the check below also rejects that literal.
                appId = String.valueOf(
                 AppUtils.getMetaDataString(mContext, "chartboost_api_appkey"));
                appSignature = String.valueOf(
                 AppUtils.getMetaDataString(mContext, "chartboost_api_appsign"));
            } catch (Exception e) {
            }
            isLoaded = false;
            // Consent is pushed to the SDK on every load, before the credential check, so it is
            // applied even when the load then fails.
            Chartboost.CBPIDataUseConsent consent = StarkConsentSupport.isPersonalizedAdEnable() ? Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL : Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL;

            Chartboost.setPIDataUseConsent(mContext, consent);
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature) || "null".equals(appId) || "null".equals(appSignature)) {
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }
            // Order matters: the SDK is started, the shared delegate and this ad's listener are
            // installed, and only then is the placement cached, so the cache result finds a
            // listener. With automatic activity callbacks off, onCreate and onStart are forwarded
            // here for the main activity, matched by onDestroy in onStarkAdDestroy.
            Chartboost.startWithAppId(activity, appId, appSignature);
            Chartboost.setActivityCallbacks(false);
            Chartboost.setDelegate(ChartboostAdListener.getInstance());
            setAdListener();
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.cacheInterstitial(getPlacementID());
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void setContentAd(ChartBoostStaticInterstitialAd ad) {
        }

        @Override
        public BaseStaticInterstitialAd<ChartBoostStaticInterstitialAd> onStarkAdSucceed(
         ChartBoostStaticInterstitialAd ad) {
            return this;
        }

        @Override
        public boolean isAdLoaded() {
            // Asks the SDK's cache directly rather than reading isLoaded.
            return Chartboost.hasInterstitial(mPlacementId);
        }

        @Override
        public void onStarkAdDestroy() {
            final Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (activity != null) {
                Chartboost.onDestroy(activity);
            }
        }

        @Override
        public void show() {
            try {
                // Display runs on the main thread. The static slot is set just before showing, so
                // display, click and dismiss callbacks reach this ad even if a later load has
                // replaced the listener in the singleton; if nothing is cached the posted task
                // does nothing.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Chartboost.hasInterstitial(getPlacementID())) {
                            ChartBoostStatic.chartInterstitial =
                             ChartBoostStaticInterstitialAd.this;
                            Chartboost.showInterstitial(getPlacementID());
                        }
                    }
                });
            } catch (Exception ignore) {
            }
        }

        private void setAdListener() {
            // Replaces whatever interstitial listener the singleton held, so an earlier ad stops
            // receiving load results.
            ChartboostAdListener.getInstance().setInterAdListener(new ChartboostInterAdListener() {
                @Override
                public void onAdLoadSuccess(String placementId) {
                    // A cache event for another placement, or a repeat after success, is ignored;
                    // for example, loading placement "A" and receiving a cache event for "B"
                    // leaves the load pending.
                    if (TextUtils.equals(getPlacementID(), placementId) && !isLoaded) {
                        isLoaded = true;
                        succeed(ChartBoostStaticInterstitialAd.this);
                    }
                }

                @Override
                public void onAdsClick(String placementId) {
                    if (ChartBoostStatic.chartInterstitial != null) {
                        ChartBoostStatic.chartInterstitial.notifyAdClicked();
                    }
                }

                @Override
                public void onAdFail(String placementId, CBError.CBImpressionError error) {
                    // Maps the SDK's impression error to the mediation code without comparing
                    // placementId, so any interstitial load failure the singleton forwards fails
                    // this ad. For example NO_AD_FOUND becomes NETWORK_NO_FILL, and an error
                    // outside the four listed becomes UNSPECIFIED.
                    AdErrorCode errorCode;
                    switch (error) {
                        case INTERNET_UNAVAILABLE:
                            errorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case NO_AD_FOUND:
                            errorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case TOO_MANY_CONNECTIONS:
                            errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            break;
                        case INVALID_LOCATION:
                            errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                            break;
                        default:
                            errorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    fail(errorCode);
                }

                @Override
                public void onAdOpen(String placementId) {
                    // Lifecycle events go to the ad stored by show(), not necessarily the one that
                    // installed this listener; before any show the slot is null and the event is
                    // dropped.
                    if (ChartBoostStatic.chartInterstitial != null) {
                        ChartBoostStatic.chartInterstitial.notifyAdDisplayed();
                    }
                }

                @Override
                public void onAdsClose(String placementId) {
                    if (ChartBoostStatic.chartInterstitial != null) {
                        ChartBoostStatic.chartInterstitial.notifyAdDismissed();
                    }
                }
            });
        }
    }
}
