/*
 * Adapts Tapjoy placements to the Stark reward pipeline. Each loadAd reads the app key once and
 * builds a TapjoyStaticRewardAd. Its onStarkAdLoad sets consent and the activity, connects to
 * Tapjoy and, once connected, requests content for the inherited placement id with both a
 * placement listener and a video listener. The placement listener decides the load result and
 * reports dismissal, while the video listener reports display at video start and a reward at video
 * completion. show posts to the main thread and displays the placement only if its content is
 * ready then.
 */
package org.galvalor.stark.tapjoy.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class TapjoyRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.TapjoyRewardAd";

    private TapjoyStaticRewardAd tapjoyStaticRewardAd;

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
    public void loadAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener customEventRewardListener) {
        // The app key is read from the manifest metadata once and kept in the field; every call
        // creates and loads a new ad.
        if (TextUtils.isEmpty(appkey)) {
            try {
                appkey = String.valueOf(AppUtils.getMetaDataString(context, APP_KEY));
            } catch (Exception e) {
            }
        }
        tapjoyStaticRewardAd = new TapjoyStaticRewardAd(context, requestParameter, customEventRewardListener, appkey);
        tapjoyStaticRewardAd.load();
    }

    @Override
    public String getSourceParseTag() {
        // Parse tag for the reward adapter; the interstitial adapter uses "tj1" with the same
        // source tag "tj".
        return "tjr";
    }

    @Override
    public String getSourceTag() {
        return "tj";
    }

    @Override
    public void destroy() {
        // Only the ad from the latest loadAd is reached, since each load replaces the field.
        if (tapjoyStaticRewardAd != null) {
            tapjoyStaticRewardAd.destroy();
        }
    }

    static class TapjoyStaticRewardAd extends BaseStaticRewardAd<TapjoyStaticRewardAd> {
        private Context mContext;
        private String appkey;
        /**
         * Used by show so that showContent runs on the main thread.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        /**
         * Stays null until the connect succeeds, so isAdLoaded reports false before then.
         */
        private TJPlacement directPlayPlacement;

        public TapjoyStaticRewardAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener customEventRewardListener, String appkey) {

            super(context, requestParameter, customEventRewardListener);
            this.mContext = context;
            this.appkey = appkey;

        }

        @Override
        public Boolean onStarkAdError(AdErrorCode adErrorCode) {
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
                // The main activity is looked up again for the call itself; setActivity is skipped
                // when Stark knows none.
                if (StarkLifecycleManager.getInstance(mContext).getMainActivity() != null) {
                    Tapjoy.setActivity(StarkLifecycleManager.getInstance(mContext).getMainActivity());
                }

                Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                // Logging is turned off; unlike the interstitial adapter, the flag is given as a
                // Boolean rather than as text.
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", false);
                Tapjoy.connect(mContext, appkey, connectFlags, new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        directPlayPlacement = Tapjoy.getPlacement(mPlacementId, new PlacementListener());
                        // The video listener is attached before requestContent, so it is in place
                        // before any content from this request can play.
                        directPlayPlacement.setVideoListener(new PlacementVideoListener());
                        directPlayPlacement.requestContent();
                    }

                    // A connect failure is reported to the listener as a failed load.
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
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public BaseStaticRewardAd<TapjoyStaticRewardAd> onStarkAdSucceed(TapjoyStaticRewardAd tapjoyStaticRewardAd) {
            return this;
        }

        @Override
        public void setContentAd(TapjoyStaticRewardAd ad) {
        }

        @Override
        public void show() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Readiness is checked when the posted task runs, not when show is called,
                        // so the check reflects the placement's state at display time.
                        if (TapjoyStaticRewardAd.this.directPlayPlacement.isContentReady()) {
                            TapjoyStaticRewardAd.this.directPlayPlacement.showContent();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        private class PlacementListener implements TJPlacementListener {

            @Override
            public void onContentReady(TJPlacement placement) {
                succeed(TapjoyStaticRewardAd.this);
            }

            @Override
            public void onRequestSuccess(final TJPlacement placement) {

                // When content is available nothing is sent here; the load succeeds later, from
                // onContentReady.
                if (!placement.isContentAvailable()) {
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError tjError) {
                // A failed request reports no fill only when the placement has no content
                // available; otherwise no result is sent from here.
                if (!placement.isContentAvailable()) {
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }

            }

            /**
             * Display is reported from onVideoStart instead, so nothing is sent here.
             */
            @Override
            public void onContentShow(TJPlacement placement) {

            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                notifyAdDismissed();
            }

            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest request, String productId) {

            }

            /**
             * Purchase and reward requests are ignored; the reward comes only from
             * onVideoComplete.
             */
            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest request, String itemId, int quantity) {
            }
        }

        private class PlacementVideoListener implements TJPlacementVideoListener {

            @Override
            public void onVideoStart(TJPlacement placement) {
                notifyAdDisplayed();
            }

            @Override
            public void onVideoComplete(TJPlacement placement) {
                // Each completed video sends a reward with a fresh RewardTerm.
                notifyRewarded(new RewardTerm());
            }

            /**
             * Video errors send no notification to the Stark listener.
             */
            @Override
            public void onVideoError(TJPlacement placement, String message) {
            }
        }
    }

}
