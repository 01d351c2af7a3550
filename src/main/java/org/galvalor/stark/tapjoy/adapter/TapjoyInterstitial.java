/*
 * Adapts Tapjoy placements to the Stark interstitial pipeline. init does no SDK work. Each loadAd
 * reads the app key once, then builds a TapjoyInterstitialAd whose onStarkAdLoad sets consent and
 * the activity, connects to Tapjoy and, once connected, requests content for the inherited
 * placement id. PlacementListener decides the load result: content ready leads to succeed, while a
 * request with no available content or a failed request leads to a no-fill failure. show posts to
 * the main thread and displays the placement only if its content is ready at that moment.
 */
package org.galvalor.stark.tapjoy.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class TapjoyInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    public static final boolean DEBUG = false;
    public static final String TAG = "Stark.TapjoyInter";
    private TapjoyInterstitialAd tapjoyInterstitialAd;
    /**-------------------------API KEY ---------------------------------*/
    private static final String APP_KEY = "tapjoy_api_appkey";
    /**-------------------------API KEY ---------------------------------*/
    private String appkey;

    @Override
    public boolean isSupport() {
        // Class.forName either returns a class or throws, so the result is true exactly when the
        // Tapjoy class can be loaded; any Throwable yields false.
        try {
            Class clazz = Class.forName("com.tapjoy.Tapjoy");
            if (clazz != null)
                return true;

        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void init(Context context) {
        // No Tapjoy setup happens here; the SDK is connected on every load, in onStarkAdLoad.
        super.init(context);

    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter interstitialRequestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
        // The app key is read from the manifest metadata once and kept in the field; every call
        // creates and loads a new ad.
        if (TextUtils.isEmpty(appkey)) {
            try {
                appkey = String.valueOf(AppUtils.getMetaDataString(context, APP_KEY));
            } catch (Exception e) {
            }
        }
        tapjoyInterstitialAd = new TapjoyInterstitialAd(context, interstitialRequestParameter, customEventInterstitialListener, appkey);
        tapjoyInterstitialAd.load();

    }

    @Override
    public String getSourceParseTag() {
        // The parse tag differs from the reward adapter's "tjr", while both adapters share the
        // source tag "tj".
        return "tj1";
    }

    @Override
    public String getSourceTag() {
        return "tj";
    }

    @Override
    public void destroy() {
        // Only the ad from the latest loadAd is reached, since each load replaces the field.
        if (tapjoyInterstitialAd != null) {
            tapjoyInterstitialAd.destroy();
        }
    }

    static class TapjoyInterstitialAd extends BaseStaticInterstitialAd<TapjoyInterstitialAd> {
        private Context mContext;
        /**
         * Used by show so that showContent runs on the main thread.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        private String appkey;
        /**
         * Stays null until the connect succeeds, so isAdLoaded reports false before then.
         */
        private TJPlacement directPlayPlacement;

        public TapjoyInterstitialAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener customEventInterstitialListener, String appkey) {
            super(context, requestParameter, customEventInterstitialListener);
            this.mContext = context;
            this.appkey = appkey;

        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            // Without a context the load fails with CONTEXT_ERROR and no Tapjoy call is made.
            if (mContext == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
            } else {
                // Tapjoy is told the user is below consent age whenever personalized ads are
                // disabled in Stark.
                Tapjoy.belowConsentAge(!StarkConsentSupport.isPersonalizedAdEnable());
                Activity mainActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                // setActivity is called only when Stark knows a main activity; otherwise it is
                // skipped.
                if (mainActivity != null) {
                    Tapjoy.setActivity(mainActivity);
                }

                Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                // Logging is turned off, with the flag value given as the text of false rather
                // than as a Boolean.
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", String.valueOf(false));
                Tapjoy.connect(mContext, appkey, connectFlags, new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        // The placement uses mPlacementId from the base class; the answer to
                        // requestContent arrives through PlacementListener, not through this
                        // connect callback.
                        directPlayPlacement = Tapjoy.getPlacement(mPlacementId, new PlacementListener());
                        directPlayPlacement.requestContent();
                    }

                    @Override
                    public void onConnectFailure() {
                        fail(AdErrorCode.AD_SOURCE_NOT_INIT);
                    }
                });
            }

        }

        @Override
        public void onStarkAdDestroy() {
        }

        @Override
        public boolean isAdLoaded() {
            return directPlayPlacement != null && directPlayPlacement.isContentReady();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public BaseStaticInterstitialAd<TapjoyInterstitialAd> onStarkAdSucceed(TapjoyInterstitialAd tapjoyInterstitialAd) {
            return this;
        }

        @Override
        public void setContentAd(TapjoyInterstitialAd ad) {
        }

        @Override
        public void show() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Readiness is checked when the posted task runs, not when show is called,
                        // so the check reflects the placement's state at display time.
                        if (TapjoyInterstitialAd.this.directPlayPlacement.isContentReady()) {
                            TapjoyInterstitialAd.this.directPlayPlacement.showContent();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        private class PlacementListener implements TJPlacementListener {

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                succeed(TapjoyInterstitialAd.this);
            }


            @Override
            public void onRequestSuccess(final TJPlacement placement) {

                // When content is available nothing is sent here; the load succeeds later, from
                // onContentReady.
                if (!placement.isContentAvailable()) {
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            }

            /**
             * Request failures are reported to the listener as no fill.
             */
            @Override
            public void onRequestFailure(TJPlacement placement, TJError tjError) {
                fail(AdErrorCode.NETWORK_NO_FILL);
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
                notifyAdDisplayed();
            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                notifyAdDismissed();
            }

            /**
             * Purchase and reward requests are ignored by this interstitial.
             */
            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
            }
        }

    }

}
