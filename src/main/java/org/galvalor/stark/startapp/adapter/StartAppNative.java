/*
 * Adapts StartApp native ads to the Stark native pipeline. init queues SDK initialisation on the
 * main looper. loadAd creates a StartAppNativeLoader, which records consent, requests a
 * StartAppNativeAd with default preferences and reports the result through succeed or fail.
 * onStarkAdSucceed wraps the loaded ad in a StartAppStaticNativeAd. That wrapper's
 * setContentNative copies title, text, images and rating from the first returned NativeAdDetails.
 * Its onPrepare fills the holder's icon and media views and registers the main view with the SDK
 * for clicks.
 */
package org.galvalor.stark.startapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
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
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class StartAppNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final String TAG = "Stark.StartAppNative";

    private static final boolean DEBUG = false;

    private static final String APP_ID = "startapp_api_appid";

    private Context mContext;

    private StartAppNativeLoader mStartAppNativeLoader;

    /**
     * Message code for the handler; it is the only code the handler acts on.
     */
    public static final int START_APP_INIT = 0x01;

    /**
     * Runs initStartApp on the main looper, whatever thread init is called from.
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
        return "sa";
    }

    @Override
    public boolean isSupport() {
        // Class.forName throws instead of returning null for a missing class. Catching Throwable
        // also covers linkage errors, so a missing SDK gives false.
        try {
            Class<?> aClass = Class.forName("com.startapp.android.publish.ads.nativead.StartAppNativeAd");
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
        // Queued, so the SDK is initialised only after the current main-thread task finishes.
        // mContext must be set before the message is handled.
        mHandler.sendEmptyMessage(START_APP_INIT);
    }

    private void initStartApp() {
        try {
            // Every failure, including a null meta-data result, is logged, and the SDK is then
            // left uninitialised.
            String appId = AppUtils.getMetaDataInt(mContext, APP_ID).toString();
            StartAppSDK.init(mContext, appId, false);
        } catch (Throwable e) {
            Log.e(TAG, "StartApp SDK init failed", e);
        }
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter param, CustomEventNativeListener listener) throws JSONException {
        // Replaces any earlier loader, so only the latest one is reached by destroy.
        mStartAppNativeLoader = new StartAppNativeLoader(context, param, listener);
        mStartAppNativeLoader.load();
    }

    @Override
    public void destroy() {
        if (mStartAppNativeLoader != null) {
            mStartAppNativeLoader.destroy();
        }
    }

    /*package*/
    static class StartAppNativeLoader extends AbstractNativeAdLoader<StartAppNativeAd> {

        private Context context;

        private StartAppNativeAd startAppNativeAd;

        private StartAppStaticNativeAd mStartAppStaticNativeAd;

        public StartAppNativeLoader(Context context,
                                    NativeRequestParameter parameter,
                                    CustomEventNativeListener listener) {
            super(context, parameter, listener);
            this.context = context;
        }

        @Override
        // 3、根据返回的ads的类型，返回ads的样式
        public StarkAdType onStarkAdStyle() {

            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        // 1、native加载请求
        public void onStarkAdLoad() {

            // Consent is pushed before each request with the current time, so a changed
            // StarkConsentSupport setting applies from the next load.
            StartAppSDK.setUserConsent(context,
                    "pas",
                    System.currentTimeMillis(),
                    StarkConsentSupport.isPersonalizedAdEnable());

            startAppNativeAd = new StartAppNativeAd(context);

            // The request uses default NativeAdPreferences. On success the whole StartAppNativeAd,
            // not the SDK's Ad argument, is passed to succeed.
            startAppNativeAd.loadAd(new NativeAdPreferences(), new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    succeed(startAppNativeAd);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    // Every failure is reported as no fill, without inspecting the SDK's Ad
                    // argument.
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            });
        }

        @Override
        // 2、set填实数据
        public BaseStaticNativeAd<StartAppNativeAd> onStarkAdSucceed(StartAppNativeAd staticAd) {
            // The wrapper is built from the loader's startAppNativeAd field and kept so
            // onStarkAdDestroy can reach it.
            mStartAppStaticNativeAd = new StartAppStaticNativeAd(context, this, startAppNativeAd);
            return mStartAppStaticNativeAd;
        }

        @Override
        public void onStarkAdDestroy() {
            // mStartAppStaticNativeAd is assigned only in onStarkAdSucceed, so this expects a
            // successful load to have been processed first. The call itself does nothing, because
            // onDestroy is empty.
            mStartAppStaticNativeAd.onDestroy();
        }

        @Override
        public boolean onStarkAdError(AdErrorCode starkErrorCode) {
            return false;
        }
    }

    static class StartAppStaticNativeAd extends BaseStaticNativeAd<StartAppNativeAd> {
        private StartAppNativeAd startAppNativeAd;

        public StartAppStaticNativeAd(Context context,
                                      AbstractNativeAdLoader<StartAppNativeAd> nativeAdLoader,
                                      StartAppNativeAd object) {
            super(context, nativeAdLoader, object);

            startAppNativeAd = object;
        }

        @Override
        protected void onDestroy() {
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> clickViews) {
            // Icon loading is handed to the holder's icon view, using the icon URL set in
            // setContentNative.
            if (nativeStaticViewHolder.getAdIconView() != null) {
                nativeStaticViewHolder.getAdIconView().addAIconView(nativeStaticViewHolder, getIconImageUrl());
            }
            if (nativeStaticViewHolder.getMediaView() != null) {
                // The media view is cleared and given a single full-size, centre-cropped
                // ImageView. If there is no main image URL, that view stays empty.
                nativeStaticViewHolder.getMediaView().removeAllViews();
                ImageView imageView = new ImageView(nativeStaticViewHolder.getMediaView().getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                nativeStaticViewHolder.getMediaView().addView(imageView);
                if (getMainImageUrl() != null) {
                    NativeImageHelper.loadImage(imageView, getMainImageUrl());
                }
            }

            // Only the first NativeAdDetails is used, matching setContentNative. With non-empty
            // clickViews only those views are registered; otherwise the SDK is given the whole
            // main view. The cast is unchecked but holds, because every element is a View.
            if (startAppNativeAd != null && startAppNativeAd.getNativeAds().size() > 0) {
                NativeAdDetails nativeAdDetails = startAppNativeAd.getNativeAds().get(0);
                if (nativeAdDetails != null) {
                    if (clickViews != null && clickViews.size() > 0) {
                        nativeAdDetails.registerViewForInteraction(nativeStaticViewHolder.getMainView(), (List<View>) clickViews);
                    } else {
                        nativeAdDetails.registerViewForInteraction(nativeStaticViewHolder.getMainView());
                    }
                }
            }
        }

        @Override
        public void setContentNative(StartAppNativeAd object) {
            // With an empty list or a null first entry the builder is never run, so no content is
            // set.
            ArrayList<NativeAdDetails> nativeAdDetailsArrayList = object.getNativeAds();
            if (nativeAdDetailsArrayList != null && nativeAdDetailsArrayList.size() > 0) {
                NativeAdDetails nativeAdDetails = nativeAdDetailsArrayList.get(0);
                if (nativeAdDetails != null) {
                    // The secondary image URL serves as the icon and the image URL as the main
                    // image. The rating is cast to double for the builder, and the content is
                    // flagged as native, not banner.
                    BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this)
                            .setText(nativeAdDetails.getDescription())
                            .setTitle(nativeAdDetails.getTitle())
                            .setIconImageUrl(nativeAdDetails.getSecondaryImageUrl())
                            .setStarRating((double) nativeAdDetails.getRating())
                            .setMainImageUrl(nativeAdDetails.getImageUrl())
                            .setBanner(false)
                            .setNative(true)
                            .build();
                }

            }

        }
    }
}
