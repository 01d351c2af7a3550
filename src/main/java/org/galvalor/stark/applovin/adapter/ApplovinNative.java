/*
 * Adapts AppLovin native ads to the Stark native-ad framework. loadAd builds a new loader per
 * request; its onStarkAdLoad asks an AppLovinHelper for an ad by placement id, and the callback
 * passes either the ad to succeed or a mapped error code to fail. onStarkAdSucceed wraps the ad in
 * ApplovinStaticNativeAd, which copies its text and image URLs into the Stark content builder.
 * When views are prepared it fills the media view with the main image, registers the click handler
 * and tracks impressions on the main or title view. A click opens the ad's click URL and reports
 * the click.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applovin.api.AdError;
import com.applovin.api.AdEventHandler;
import com.applovin.api.AppLovinHelper;
import com.applovin.api.entity.AppLovinAd;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.core.natives.impression.ImpressionTracker;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * Holds no per-request state: each loadAd makes its own loader, so destroy has nothing to release.
 */
public class ApplovinNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    protected static final String TAG = "Stark.ApplovinNative";

    private static final boolean DEBUG = false;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isSupport() {
        try {
            // Support is decided only by whether the AppLovin native ad entity class can be
            // loaded; any Throwable from the lookup yields false.
            Class<?> aClass = Class.forName("com.applovin.api.entity.AppLovinAd");
            if (aClass != null) {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener
            customEventNativeListener) throws JSONException {
        // The loader is not stored on the adapter; it lives as long as the framework and its
        // callbacks hold it.
        SingleApplovinNativeLoader singleMobvistaNativeLoader = new SingleApplovinNativeLoader(context,
                requestParameter, customEventNativeListener);
        singleMobvistaNativeLoader.load();
    }

    @Override
    public String getSourceTag() {
        return "al";
    }

    @Override
    public String getSourceParseTag() {
        // Source and parse tags are the same for native ads.
        return "al";
    }

    /**
     * Runs one native request: owns an AppLovinHelper, maps its callback to succeed or fail, and
     * wraps each loaded ad for display.
     */
    static class SingleApplovinNativeLoader extends AbstractNativeAdLoader<AppLovinAd> {

        /**
         * Replaced by each onStarkAdSucceed call; it holds the most recently wrapped ad.
         */
        private ApplovinStaticNativeAd applovinStaticNativeAd;

        private Context mContext;

        private AppLovinHelper mAppLovinHelper;

        public SingleApplovinNativeLoader(Context context,
                                             NativeRequestParameter nativeRequestParameter, CustomEventNativeListener
                                                     customEventNativeListener) {
            super(context, nativeRequestParameter, customEventNativeListener);
            mContext = context;
            // Each loader gets its own helper, so concurrent requests do not share one.
            mAppLovinHelper = new AppLovinHelper();
        }

        @Override
        public String onParseJsonParameter(String jsonParameter) throws JSONException {
            return super.onParseJsonParameter(jsonParameter);
        }

        @Override
        public void onStarkAdDestroy() {
        }


        @Override
        public BaseStaticNativeAd<AppLovinAd> onStarkAdSucceed(AppLovinAd result) {
            applovinStaticNativeAd = new ApplovinStaticNativeAd(mContext, this, result);
            return applovinStaticNativeAd;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public void onStarkAdLoad() {
            AppLovinHelper.AdCallback adCallback = new AppLovinHelper.AdCallback() {

                @Override
                public void onAdFailed(AdError error) {
                    // Worked cases for the switch: 12 becomes NETWORK_INVALID_PARAMETER, 13 and 15
                    // both become NETWORK_RETURN_NULL_RESULT, 14 becomes NETWORK_NO_FILL, and 11
                    // or any unknown code stays UNSPECIFIED.
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    // Map AppLovin API error codes to Stark error codes
                    switch (error.getErrorCode()) {

                        case 10:
                            errorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case 13:
                            errorCode = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
                            break;
                        case 15:
                            errorCode = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
                            break;
                        case 11:
                            errorCode = AdErrorCode.UNSPECIFIED;
                            break;
                        case 12:
                            errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                            break;
                        case 14:
                            errorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        default:
                            errorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    // Reports the mapped code through the enclosing loader's fail.
                    SingleApplovinNativeLoader.this.fail(errorCode);
                }

                @Override
                public void onAdLoaded(AppLovinAd ad) {
                    // A null ad on the success path is reported as no fill, so succeed never
                    // receives null.
                    if (ad != null) {
                        succeed(ad);
                    } else {
                        fail(AdErrorCode.NETWORK_NO_FILL);
                    }
                }
            };
            // The placement id comes from the loader base class, and the stored context is the one
            // given at construction.
            mAppLovinHelper.loadAd(mContext, getPlacementId(), adCallback);
        }
    }

    /**
     * Wraps one loaded AppLovin native ad: fills Stark content fields, binds the media image,
     * tracks impressions and handles clicks.
     */
    static class ApplovinStaticNativeAd extends BaseStaticNativeAd<AppLovinAd> implements ImpressionInterface {

        private ImpressionTracker mImpressionTracker;
        /**
         * Kept in this class so handleClick can read the click URL.
         */
        private AppLovinAd appLovinAd;

        public ApplovinStaticNativeAd(Context context, AbstractNativeAdLoader<AppLovinAd> loader, AppLovinAd
                appLovinAd) {
            super(context, loader, appLovinAd);
            this.appLovinAd = appLovinAd;
        }

        @Override
        public void setContentNative(AppLovinAd content) {
            String cta = content.getCallToAction();
            String desc = content.getText();
            String title = content.getTitle();
            String icon = content.getIconUrl();
            String cover = content.getBannerUrl();

            // Values are passed as read from the ad, including nulls; the flags mark the content
            // as native rather than banner.
            NativeContentBuilder.Companion.Builder(this)
                    .setText(desc)
                    .setCallToAction(cta)
                    .setTitle(title)
                    .setIconImageUrl(icon)
                    .setMainImageUrl(cover)
                    .setBanner(false)
                    .setNative(true)
                    .build();
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder holder, List<? extends View> clickableViews) {
            if (getNativeClickHandler() != null) {
                // Clicks are wired to the main view only, and only when the base class supplies a
                // click handler.
                getNativeClickHandler().setOnClickListener(holder.getMainView(), this);
            }

            if (holder.getMediaView() != null) {
                // Removing earlier children keeps a repeated prepare from stacking image views in
                // the media container.
                holder.getMediaView().removeAllViews();
                ImageView resultImageView = new ImageView(holder.getMediaView().getContext());
                resultImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                resultImageView.setLayoutParams(layoutParams);
                holder.getMediaView().addView(resultImageView);
                // With no main image URL the cropped ImageView stays in place but is left empty.
                if (getMainImageUrl() != null) {
                    NativeImageHelper.loadImage(resultImageView, getMainImageUrl());
                }
            }
        }

        @Override
        protected void onDestroy() {
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
            }
        }

        @Override
        public void recordImpression(View view) {
            notifyAdImpressed();
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        /**
         * Keeps no recorded flag: this returns false and setImpressionRecorded stores nothing, so
         * the ad itself never blocks a later recordImpression call.
         */
        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        public void setImpressionRecorded() {

        }

        @Override
        public void onSupplementImpressionTracker(NativeStaticViewHolder nativeStaticViewHolder, List<? extends View>
                clickableViews) {
            // Created once, rooted at the first main view seen, and reused on later calls.
            if (mImpressionTracker == null) {
                mImpressionTracker = new ImpressionTracker(nativeStaticViewHolder.getMainView());
            }
            // With a media view the whole main view is tracked; without one, for example a
            // text-only layout, only the title view is tracked.
            if (nativeStaticViewHolder.getMediaView() != null) {
                mImpressionTracker.addView(nativeStaticViewHolder.getMainView(), this);
            } else {
                mImpressionTracker.addView(nativeStaticViewHolder.getTitleView(), this);
            }
        }


        @Override
        public void onClear(View view) {
            // Shares onDestroy's logic; the null check covers a clear before any tracking was set
            // up.
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
            }
        }

        @Override
        public void handleClick(View view) {
            // Base handling always runs first; the URL is opened and the click reported only when
            // the ad exists and its click URL is non-empty.
            super.handleClick(view);
            if (appLovinAd != null && !TextUtils.isEmpty(appLovinAd.getClickUrl())) {
                String clickUrl = appLovinAd.getClickUrl();
                AdEventHandler.handleClick(getContext(), clickUrl);
                notifyAdClicked();
            }
        }
    }
}
