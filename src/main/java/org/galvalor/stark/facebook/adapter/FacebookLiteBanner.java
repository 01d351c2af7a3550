/*
 * Serves a com.facebook.ads AdView banner of size BANNER_HEIGHT_50 through the Stark native-ad
 * pipeline. loadAd creates a FacebookAdLoader for each request. Its onStarkAdLoad applies the same
 * two FbSourceHelper gates as the interstitial adapter, builds the AdView and starts the load. On
 * onAdLoaded the view goes to succeed, and onStarkAdSucceed wraps it in a FacebookStaticBannerAd
 * that the loader keeps, so later impression and click callbacks can reach it. When the ad is
 * prepared, the wrapper moves the AdView into the holder's AdChoice view group; destroying through
 * the loader destroys that view.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class FacebookLiteBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    static class FacebookStaticBannerAd extends BaseStaticNativeAd<AdView> {

        public static final String TAG = "Stark.FacebookLiteBanner";
        public static final boolean DEBUG = false;

        private ViewGroup container;

        /**
         * The same AdView the loader created and passed to succeed; onPrepare places it and
         * onDestroy destroys it.
         */
        private AdView adView;

        public FacebookStaticBannerAd(Context context, AbstractNativeAdLoader<AdView> adLoader, AdView nativeAd) {
            super(context, adLoader, nativeAd);
            this.adView = nativeAd;
        }

        @Override
        protected void onDestroy() {
            if(adView != null){
                adView.destroy();
            }

        }

        @Override
        protected void onPrepare(NativeStaticViewHolder adViewHolder, List<? extends View> list) {
            try{
                // The banner is placed only when the AdChoice view group is a FrameLayout; in any
                // other case onPrepare leaves the layout unchanged.
                if (adViewHolder.getAdChoiceViewGroup() != null && adViewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                    container = adViewHolder.getAdChoiceViewGroup();
                    // Clearing the container first leaves the banner as its only child, even when
                    // onPrepare runs more than once.
                    container.removeAllViews();
                    if (adView != null) {
                        // Detach from current parent
                        ViewGroup parent = (ViewGroup) adView.getParent();
                        // A View can have only one parent, and addView throws if it already has
                        // one, so the old parent is emptied with removeAllViews first.
                        if (parent != null) {
                            parent.removeAllViews();
                        }
                        container.addView(adView);
                    }
                }
            }catch (Exception e){
            }
        }

        @Override
        public void setContentNative(AdView content) {
            // The content is marked as a banner and not as a native ad. The AdView argument is not
            // read, because the view was already taken in the constructor.
            BaseStaticNativeAd.NativeContentBuilder
                    .Companion
                    .Builder(this)
                    .setBanner(true)
                    .setNative(false)
                    .build();
        }


    }

    /**
     * One loader per request: it creates the AdView, turns its callbacks into succeed or fail, and
     * keeps the wrapper built in onStarkAdSucceed.
     */
    static class FacebookAdLoader extends AbstractNativeAdLoader<AdView> {

        public FacebookAdLoader(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, nativeRequestParameter, customEventNativeListener);
            this.mContext = context;
        }

        public static final String TAG = "Stark.FacebookLiteBanner";
        public static final boolean DEBUG = false;

        private Context mContext;
        private AdView adView;
        /**
         * Null until onStarkAdSucceed runs, so impressions or clicks before that are dropped and
         * onStarkAdDestroy does nothing.
         */
        private FacebookStaticBannerAd facebookStaticBannerAd;

        @Override
        public void onStarkAdDestroy() {
            if(facebookStaticBannerAd != null){
                facebookStaticBannerAd.onDestroy();
            }
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            // Same gates as the interstitial adapter: the first check that returns false ends the
            // load with its own code, before any AdView exists.
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }

            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            // getPlacementId() comes from the base loader; BANNER_HEIGHT_50 pairs with the
            // TYPE_BANNER_320X50 style that onStarkAdStyle reports.
            adView = new AdView(mContext, getPlacementId(), AdSize.BANNER_HEIGHT_50);

            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    if(adView != null){
                        succeed(adView);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if(facebookStaticBannerAd != null){
                        facebookStaticBannerAd.notifyAdImpressed();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if(facebookStaticBannerAd != null){
                        facebookStaticBannerAd.notifyAdClicked();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Starts as UNSPECIFIED, so any code without a case keeps that value, 3001
                    // included. 1002 maps to LOAD_TOO_FREQUENTLY and also calls
                    // FbSourceHelper.setLoadedTooFrequently().
                    AdErrorCode code = AdErrorCode.UNSPECIFIED;
                    switch (adError.getErrorCode()) {
                        case 2001:
                            code = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case 2000:
                            code = AdErrorCode.SERVER_ERROR;
                            break;
                        case 1001:
                            code = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case 1002:
                            code = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                        case 1000:
                            code = AdErrorCode.CONNECTION_ERROR;
                            break;
                    }
                    fail(code);
                }

            };

            adView.setAdListener(adListener);
            adView.loadAd();
            // Stamped right after loadAd() starts the request, and only on paths that passed both
            // gates.
            FbSourceHelper.setSourceLoadTime();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_BANNER_320X50;
        }

        @Override
        public BaseStaticNativeAd<AdView> onStarkAdSucceed(AdView bannerView) {
            // Builds the wrapper around the loaded view and stores it, so the impression and click
            // handlers set up in onStarkAdLoad can reach it.
            facebookStaticBannerAd = new FacebookStaticBannerAd(mContext, this, bannerView);
            return facebookStaticBannerAd;
        }


    }

    public static final String TAG = "Stark.FacebookLiteBanner";
    public static final boolean DEBUG = false;

    /**
     * Replaced by each loadAd call, so destroy() reaches only the latest loader.
     */
    private FacebookAdLoader facebookAdLoader;

    @Override
    public void destroy() {
        if(facebookAdLoader != null){
            facebookAdLoader.destroy();
        }
    }

    @Override
    public String getSourceTag() {
        return "an";
    }

    @Override
    public String getSourceParseTag() {
        // Shares the source tag an with FacebookInterstitial but returns its own parse tag.
        return "anln";
    }

    @Override
    public boolean isSupport() {
        try {
            // Support means com.facebook.ads.AdView can be loaded by name; a
            // ClassNotFoundException yields false.
            Class.forName("com.facebook.ads.AdView");
            return true;
        }catch (Exception e) {
        }
        return  false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        // Each load gets its own loader, which reports to this request's listener.
        facebookAdLoader = new FacebookAdLoader(context, nativeRequestParameter, customEventNativeListener);
        facebookAdLoader.load();
    }


}
