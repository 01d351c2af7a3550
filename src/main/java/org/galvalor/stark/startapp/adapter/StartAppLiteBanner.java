/*
 * Adapts the StartApp Banner view to the Stark native-ad pipeline as a 320x50 banner. init queues
 * SDK initialisation on the main looper. loadAd creates a StartAppBannerLoader, whose
 * onStarkAdLoad records consent, builds a Banner with a listener and requests a 320x50 ad. On
 * receipt the Banner goes to succeed, and onStarkAdSucceed wraps it in a StartAppStaticBannerAd.
 * That wrapper later moves the Banner view into the holder's ad-choice FrameLayout. The loader
 * keeps the wrapper so Banner click callbacks can be forwarded through it.
 */
package org.galvalor.stark.startapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

@SuppressLint("LongLogTag")
public class StartAppLiteBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final String TAG = "Stark.StartAppLiteBanner";

    private static final boolean DEBUG = false;

    private static final String APP_ID = "startapp_api_appid";

    private Context mContext;

    private StartAppBannerLoader mStartAppBannerLoader;

    /**
     * Message code for the main-looper handler; only this code triggers initStartApp, and other
     * codes are ignored.
     */
    public static final int START_APP_INIT = 0x01;
    /**
     * Main-looper handler, so SDK initialisation always runs on the UI thread, whatever thread
     * init is called from.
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
        return "san";
    }

    @Override
    public boolean isSupport() {
        // Class.forName throws if the Banner class is missing. Catching Throwable covers linkage
        // errors too, so an absent SDK yields false rather than a crash.
        try {
            Class<?> aClass = Class.forName("com.startapp.android.publish.ads.banner.Banner");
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
        // Queued rather than run, so initialisation happens only after the current main-thread
        // task. mContext is set first because initStartApp reads it.
        mHandler.sendEmptyMessage(START_APP_INIT);
    }

    private void initStartApp() {
        try {
            // Every failure, including a null meta-data result, is logged here, and the SDK is
            // then left uninitialised.
            String appId = AppUtils.getMetaDataInt(mContext, APP_ID).toString();
            StartAppSDK.init(mContext, appId, false);
        } catch (Throwable e) {
            Log.e(TAG, "StartApp SDK init failed", e);
        }
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter param, CustomEventNativeListener listener) throws JSONException {
        // Each call replaces the stored loader, so only the latest one is reached by destroy.
        mStartAppBannerLoader = new StartAppBannerLoader(context, param, listener);
        mStartAppBannerLoader.load();
    }

    @Override
    public void destroy() {
        if (mStartAppBannerLoader != null) {
            mStartAppBannerLoader.destroy();
        }
    }

    /*package*/
    static class StartAppBannerLoader extends AbstractNativeAdLoader<Banner> {

        private Context context;

        private Banner banner;

        /**
         * Set only in onStarkAdSucceed. The click callback calls through it, so click forwarding
         * depends on a successful load having been processed first.
         */
        private StartAppStaticBannerAd startAppStaticBannerAd;

        public StartAppBannerLoader(Context context, NativeRequestParameter parameter, CustomEventNativeListener listener) {
            super(context, parameter, listener);
            this.context = context;
        }

        @Override
        // 3、根据返回的ads的类型，返回ads的样式
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_BANNER_320X50;
        }

        @Override
        // 1、bannner加载请求
        public void onStarkAdLoad() {

            // Consent is refreshed before each request with the current time, so a later change to
            // StarkConsentSupport applies to the next load.
            StartAppSDK.setUserConsent(context,
                    "pas",
                    System.currentTimeMillis(),
                    StarkConsentSupport.isPersonalizedAdEnable());

            banner = new Banner(context, new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                            // Hands over the Banner view itself; it becomes the object that
                            // onStarkAdSucceed wraps.
                            succeed(banner);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    // Every failure maps to no fill, whatever view the SDK passes.
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }

                @Override
                public void onClick(View view) {
                    startAppStaticBannerAd.notifyAdClicked();
                }
            });

            // The requested size matches the TYPE_BANNER_320X50 style that onStarkAdStyle returns.
            banner.loadAd(320, 50);
        }

        @Override
        // 2、set填实数据
        public BaseStaticNativeAd<Banner> onStarkAdSucceed(Banner staticAd) {
            // The wrapper is kept in a field so the Banner's onClick can call notifyAdClicked on
            // it.
            startAppStaticBannerAd = new StartAppStaticBannerAd(context, this, staticAd);
            return startAppStaticBannerAd;
        }

        @Override
        public void onStarkAdDestroy() {

        }


        @Override
        public boolean onStarkAdError(AdErrorCode starkErrorCode) {
            return false;
        }
    }

    static class StartAppStaticBannerAd extends BaseStaticNativeAd<Banner>
            implements ImpressionInterface {

        private ViewGroup container;
        private Banner banner;

        public StartAppStaticBannerAd(Context context,
                                      AbstractNativeAdLoader<Banner> nativeAdLoader,
                                      Banner object) {
            super(context, nativeAdLoader, object);
            banner = object;
        }

        @Override
        protected void onDestroy() {
        }

        /**
         * No impression tracking is done here: nothing is recorded, and both the percentage and
         * time thresholds are 0.
         */
        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        public void recordImpression(View rootView) {

        }

        @Override
        public void setImpressionRecorded() {
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> clickViews) {
            // The banner is shown only when the holder supplies an ad-choice view group that is a
            // FrameLayout; otherwise nothing is attached. Any exception during attachment is
            // swallowed, and clickViews is not used.
            try {
                if (nativeStaticViewHolder.getAdChoiceViewGroup() != null) {
                    if (nativeStaticViewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                        container = nativeStaticViewHolder.getAdChoiceViewGroup();
                        container.removeAllViews();
                        if (container.getChildCount() == 0) {
                            if (banner != null) {
                                // A View can have just one parent, and addView throws if it
                                // already has one, so the banner's old parent is cleared first.
                                // This also removes every other child of that parent, for example
                                // when prepare runs again on a new holder.
                                ViewGroup parent = (ViewGroup) banner.getParent();
                                if (parent != null) {
                                    parent.removeAllViews();
                                }
                                container.addView(banner);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void setContentNative(Banner object) {
            // Marks the content as a banner with no text or image fields, since the Banner view
            // renders itself.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this)
                    .setBanner(true)
                    .setNative(false)
                    .build();
        }
    }
}
