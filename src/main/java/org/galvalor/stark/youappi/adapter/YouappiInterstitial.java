/*
 * Adapts the YouAPPi interstitial video SDK to the Stark ad-network framework. init posts SDK
 * initialisation to the main thread, reading the access token from manifest meta-data on first use
 * and passing the personalised-ad consent flag. loadAd builds a fresh wrapper per request and
 * starts loading it. The wrapper creates the SDK ad for the request's placement and maps its load
 * result, card shown/closed and click callbacks onto the framework's succeed, fail and notify
 * methods. destroy acts on the most recent wrapper.
 */
package org.galvalor.stark.youappi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.YouAPPi;
import com.youappi.sdk.ads.YAInterstitialVideoAd;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

@SuppressLint("LongLogTag")
public class YouappiInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    /**
     * Meta-data key under which the app's manifest supplies the YouAPPi access token.
     */
    private static final String ACCESS_TOKEN = "youappi_api_access_token";
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark." + YouappiInterstitial.class.getSimpleName();

    // 从应用 meta-data 中读取
    private String accessToken;

    private YouappiStaticInterstitialAd mYouappiInterstitialAd;

    /**
     * Bound to the main looper, so the SDK initialisation posted from init runs on the UI thread
     * whatever thread calls init.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());


    /**
     * Looks up this app's own ApplicationInfo with GET_META_DATA; any exception, including a
     * missing meta-data bundle, propagates to init, which swallows it so YouAPPi.init is not
     * reached.
     */
    private synchronized void getAccessToken() throws PackageManager.NameNotFoundException {
        ApplicationInfo info = StarkGlobalParameter.getStarkContext().getPackageManager().
                getApplicationInfo(StarkGlobalParameter.getStarkContext().getPackageName(), PackageManager.GET_META_DATA);
        accessToken = info.metaData.getString(ACCESS_TOKEN);
    }

    @Override
    public void destroy() {
        // Null until the first loadAd, so destroy before any load does nothing.
        if (mYouappiInterstitialAd != null) {
            mYouappiInterstitialAd.destroy();
        }
    }

    @Override
    public String getSourceParseTag() {
        return "ya1";
    }

    @Override
    public String getSourceTag() {
        return "ya";
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        // Runs after init returns, so super.init has completed before the SDK is initialised.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is cached in the field, so only the first successful init reads
                    // the manifest; later inits reuse it.
                    if (TextUtils.isEmpty(accessToken)) {
                        getAccessToken();
                    }
                    // Consent is read on each init, so a changed consent setting takes effect at
                    // the next init.
                    YouAPPi.init(context,accessToken, StarkConsentSupport.isPersonalizedAdEnable());
                } catch (Throwable ignore) {
                }
            }
        });

    }

    @Override
    public boolean isSupport() {
        try {
            // Probes for the SDK class by reflection; if the SDK is absent, Class.forName throws
            // and the catch yields false.
            Class<?> placementId = Class.forName("com.youappi.sdk.ads.YAInterstitialVideoAd");
            if (placementId != null) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter adRequest, CustomEventInterstitialListener customEventInterstitialListener) {
        // Replaces any earlier wrapper, so destroy and the field refer only to the latest request.
        mYouappiInterstitialAd = new YouappiStaticInterstitialAd(context, adRequest, customEventInterstitialListener);
        mYouappiInterstitialAd.load();
    }

    static class YouappiStaticInterstitialAd extends
            BaseStaticInterstitialAd<YAInterstitialVideoAd> {
        private YAInterstitialVideoAd interstitialVideoAd;

        YouappiStaticInterstitialAd(Context context, InterstitialRequestParameter interstitialRequestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, interstitialRequestParameter, customEventInterstitialListener);
        }

        @Override
        public boolean isAdLoaded() {
            // False before onStarkAdLoad runs and again once the SDK reports the ad no longer
            // available.
            return interstitialVideoAd != null && interstitialVideoAd.isAvailable();
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            // A new SDK ad object is created on every load, for the placement ID carried by the
            // request parameters.
            interstitialVideoAd = YouAPPi.getInstance().interstitialVideoAd(getPlacementID());

            // The listener is attached before load() so no load callback can arrive unobserved.
            interstitialVideoAd.setInterstitialVideoAdListener(new YAInterstitialVideoAd.InterstitialVideoAdListener() {
                @Override
                public void onLoadSuccess(String placementId) {
                    YouappiStaticInterstitialAd.this.succeed(interstitialVideoAd);
                }

                @Override
                public void onLoadFailure(String placementId, YAErrorCode errorCode, Exception e) {
                    // Every SDK failure is reported as NETWORK_NO_FILL, whatever errorCode or
                    // exception the SDK gives.
                    YouappiStaticInterstitialAd.this.fail(AdErrorCode.NETWORK_NO_FILL);
                }

                @Override
                public void onShowFailure(String placementId, YAErrorCode errorCode, Exception e) {
                }

                @Override
                public void onAdStarted(String placementId) {
                }

                @Override
                public void onAdEnded(String placementId) {
                }

                @Override
                public void onAdClick(String placementId) {
                    YouappiStaticInterstitialAd.this.notifyAdClicked();
                }

                @Override
                public void onAdLeftApplication(String placementId) {
                }

                @Override
                public void onVideoStart(String placementId) {
                }

                @Override
                public void onVideoEnd(String placementId) {
                }

                @Override
                public void onVideoSkipped(String placementId, int elapsedTimeInSeconds) {
                }

                // Card show and close serve as the display and dismissal signals; video start, end
                // and skip events are ignored.
                @Override
                public void onCardShow(String placementId) {
                    YouappiStaticInterstitialAd.this.notifyAdDisplayed();
                }

                @Override
                public void onCardClose(String placementId) {
                    YouappiStaticInterstitialAd.this.notifyAdDismissed();
                }
            });

            interstitialVideoAd.load();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        /**
         * The wrapper itself is the ad handed back to the framework; the SDK object stays in
         * interstitialVideoAd.
         */
        @Override
        public BaseStaticInterstitialAd<YAInterstitialVideoAd> onStarkAdSucceed(YAInterstitialVideoAd adContent) {
            return this;
        }

        @Override
        public void setContentAd(YAInterstitialVideoAd adContent) {

        }

        @Override
        public void show() {
            // Does nothing if the ad was never loaded or is no longer available.
            if (interstitialVideoAd != null && interstitialVideoAd.isAvailable()) {
                interstitialVideoAd.show();
            }
        }

    }
}
