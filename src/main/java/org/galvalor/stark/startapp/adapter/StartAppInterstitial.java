/*
 * Adapts the StartApp interstitial SDK to the Stark custom-network contract. init stores the
 * context and queues SDK initialisation on the main looper. loadAd builds a fresh
 * StartAppIntersititialAd wrapper. Its onStarkAdLoad records the consent setting and requests an
 * ad, reporting receipt through succeed and no fill through fail. show later displays the ad on
 * the main thread and relays display, click and dismiss events through the wrapper's notify
 * methods. Only the latest wrapper is kept, so destroy reaches only that one.
 */
package org.galvalor.stark.startapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

@SuppressLint("LongLogTag")
public class StartAppInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    private static final String TAG = "Stark.StartAppInterstitial";

    private static final boolean DEBUG = false;
    /**
     * Message code that makes the handler run initStartApp; it is the only code the handler acts
     * on, and any other is ignored.
     */
    public static final int START_APP_INIT = 0x01;
    private static final String APP_ID = "startapp_api_appid";

    private Context mContext;
    private StartAppIntersititialAd mStartAppIntersititialAd;
    /**
     * Bound to the main looper, so initStartApp always runs on the UI thread, whatever thread init
     * is called from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_APP_INIT:
                    initStartApp();
                    break;
            }
        }
    };


    @Override
    public String getSourceTag() {
        return "sa";
    }

    @Override
    public String getSourceParseTag() {
        return "sa1";
    }

    @Override
    public boolean isSupport() {
        // Class.forName throws rather than returning null when the class is absent. Catching
        // Throwable also covers linkage errors, so a missing StartApp SDK yields false instead of
        // a crash.
        try {
            Class<?> aClass = Class.forName("com.startapp.android.publish.adsCommon.StartAppAd");
            if (aClass != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mContext = context;
        // Initialisation is queued, not run here: it happens only after the current main-thread
        // task ends, so the SDK is not yet set up when init returns. mContext must be assigned
        // first because the handler reads it later.
        mHandler.sendEmptyMessage(START_APP_INIT);
    }

    private void initStartApp() {
        try {
            // The app id is read from manifest meta-data as an integer and passed on as text.
            // Every failure is logged and leaves the SDK uninitialised, including a null lookup
            // result, which throws on toString.
            String appId = AppUtils.getMetaDataInt(mContext, APP_ID).toString();
            StartAppSDK.init(mContext, appId, false);
        } catch (Throwable e) {
            Log.e(TAG, "StartApp SDK init failed", e);
        }
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter param, CustomEventInterstitialListener listener) {
        // Each call replaces the previous wrapper reference, so destroy can no longer reach an
        // earlier ad that was not destroyed.
        mStartAppIntersititialAd = new StartAppIntersititialAd(context, param, listener);
        mStartAppIntersititialAd.load();
    }

    @Override
    public void destroy() {
        if (mStartAppIntersititialAd != null) {
            mStartAppIntersititialAd.destroy();
        }
    }

    /*package*/
    static class StartAppIntersititialAd extends BaseStaticInterstitialAd<StartAppIntersititialAd> {

        private Context context;
        private StartAppAd startAppAd;
        /**
         * Used by show to move display onto the main thread.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        public StartAppIntersititialAd(Context context, InterstitialRequestParameter param, CustomEventInterstitialListener listener) {
            super(context, param, listener);
            this.context = context;
        }

        @Override
        // 3、根据返回的ads的类型，返回ads的样式
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        // 1、插屏加载请求
        public void onStarkAdLoad() {
            // The consent choice is pushed before every request, stamped with the current time, so
            // a change in StarkConsentSupport takes effect on the next load.
            StartAppSDK.setUserConsent(context,
                    "pas",
                    System.currentTimeMillis(),
                    StarkConsentSupport.isPersonalizedAdEnable());

            // A new StartAppAd is made per load. isAdLoaded and show both read this field, so they
            // report false or do nothing until this line has run.
            startAppAd = new StartAppAd(context);

            startAppAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    // Passes the wrapper itself, not the SDK's Ad, because onStarkAdSucceed hands
                    // back this same wrapper as the loaded ad.
                    succeed(StartAppIntersititialAd.this);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    // Every load failure is reported as no fill; the SDK's Ad argument is not
                    // inspected.
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            });
        }

        /**
         * Nothing is filled in, because the SDK renders its own interstitial, so no title, text or
         * images are copied.
         */
        @Override
        // 2、set填实数据
        public void setContentAd(StartAppIntersititialAd ad) {
        }

        @Override
        public boolean onStarkAdError(AdErrorCode starkErrorCode) {
            return false;
        }

        @Override
        // 4、返回填充好的ads实例
        public BaseStaticInterstitialAd<StartAppIntersititialAd> onStarkAdSucceed(StartAppIntersititialAd interstitial) {
            return this;
        }

        @Override
        public void onStarkAdDestroy() {

        }


        @Override
        public void show() {
            try {
                // If the ad is not ready when the posted task runs, nothing is shown and no
                // listener callback fires, so the caller gets no signal. Any exception from
                // posting is swallowed.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startAppAd != null && startAppAd.isReady()) {
                            startAppAd.showAd(new DisplayListener());
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * Maps the SDK's hidden, displayed and clicked callbacks one-to-one onto the base class's
         * dismiss, display and click notifications.
         */
        private class DisplayListener implements AdDisplayListener {

            @Override
            public void adHidden(Ad ad) {
                notifyAdDismissed();
            }

            @Override
            public void adDisplayed(Ad ad) {
                notifyAdDisplayed();
            }

            @Override
            public void adClicked(Ad ad) {
                notifyAdClicked();
            }

            /**
             * A failed display produces no notification.
             */
            @Override
            public void adNotDisplayed(Ad ad) {

            }
        }

        @Override
        public boolean isAdLoaded() {
            // Readiness is left to the SDK; before the first load the field is null and the result
            // is false.
            if (startAppAd != null) {
                return startAppAd.isReady();
            }
            return false;
        }
    }
}
