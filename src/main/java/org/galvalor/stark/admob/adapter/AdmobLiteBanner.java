/*
 * Loads a standard BANNER-size AdMob AdView and passes it into the Stark native pipeline as a
 * 320x50 banner ad. loadAd creates an AdmobBannerAdLoader, which checks the shared interval
 * helper, builds and requests the AdView, and uses a listener to turn the first onAdLoaded into
 * succeed and each failure into an AdErrorCode. onStarkAdSucceed wraps the view in
 * AdmobStaticBannerAd. That wrapper moves the AdView into the holder's ad-choice FrameLayout,
 * reports impressions through an ImpressionTracker, and destroys the AdView in its own onDestroy.
 */
package org.galvalor.stark.admob.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.core.natives.impression.ImpressionTracker;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class AdmobLiteBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.AdmobLiteBanner";


    /**
     * Uses the global Stark context instead of the passed one. Each call builds its own loader,
     * AdView and listener.
     */
    @Override
    public void loadAd(Context context, NativeRequestParameter parameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        AdmobBannerAdLoader admobBannerAdLoader = new AdmobBannerAdLoader(StarkGlobalParameter.getStarkContext(), parameter, customEventNativeListener);
        admobBannerAdLoader.load();
    }


    /**
     * Class.forName throws rather than returning null. So this returns true only when both the
     * AdView and AdRequest classes load, and any Throwable yields false.
     */
    @Override
    public boolean isSupport() {
        try {
            Class<?> adViewClass = Class.forName("com.google.android.gms.ads.AdView");
            Class<?> adRequestClass = Class.forName("com.google.android.gms.ads.AdRequest");
            if (adViewClass != null && adRequestClass != null) {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    @Override
    public void destroy() {

    }

    /**
     * "abln" identifies this small-banner adapter. getSourceTag returns "ab", shared with the
     * medium-rectangle and interstitial adapters.
     */
    @Override
    public String getSourceParseTag() {
        return "abln";
    }

    @Override
    public String getSourceTag() {
        return "ab";
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }


    /**
     * One loader per request. It keeps the AdView it creates and the wrapper built on success so
     * that listener callbacks can reach both.
     */
    static class AdmobBannerAdLoader extends AbstractNativeAdLoader<AdView> {

        private AdView mAdView;

        /**
         * Set on the first onAdLoaded, so succeed is called at most once for this loader's AdView.
         */
        private boolean isLoadedBannerAd;

        /**
         * Stays null until onStarkAdSucceed runs, so a leave-application callback before that
         * reports no click.
         */
        private AdmobStaticBannerAd admobStaticBannerAd;

        public AdmobBannerAdLoader(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, nativeRequestParameter, customEventNativeListener);
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        /**
         * Leaves the AdView alone. The wrapper's onDestroy is where this adapter destroys it.
         */
        @Override
        public void onStarkAdDestroy() {

        }

        /**
         * Wraps the loaded AdView with the global Stark context and this loader, and keeps the
         * wrapper for click forwarding.
         */
        @Override
        public BaseStaticNativeAd<AdView> onStarkAdSucceed(AdView nativeAd) {
            admobStaticBannerAd = new AdmobStaticBannerAd(StarkGlobalParameter.getStarkContext(), this, nativeAd);
            return admobStaticBannerAd;
        }

        /**
         * The BANNER size set in onStarkAdLoad is reported to Stark as the 320x50 banner type.
         */
        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_BANNER_320X50;
        }

        @Override
        public void onStarkAdLoad() {
            // When the shared AdmobSourceHelper check returns false, the request fails with
            // SOURCE_IN_INTERVAL_LIMIT. No view is created and no load time is recorded.
            if (!AdmobSourceHelper.isOverLoadIntervalLimit()) {
                // limit load
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            // Built with the global Stark context. The ad unit id comes from the request's
            // placement id.
            mAdView = new AdView(StarkGlobalParameter.getStarkContext());
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getPlacementId());
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            // When personalized ads are not enabled, an "npa" extra of "1" is attached for
            // AdMobAdapter. Otherwise no extras are sent.
            if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    AdErrorCode errorCode;
                    switch (i) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            errorCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorCode = AdErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            errorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        default:
                            errorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }

                    fail(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (admobStaticBannerAd != null) {
                        admobStaticBannerAd.notifyAdClicked();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (isLoadedBannerAd) {
                        if (mAdView != null) {
                            ViewGroup parent = (ViewGroup) mAdView.getParent();
                            if (parent != null) {
                                parent.requestLayout();
                            }
                        }
                    } else {
                        isLoadedBannerAd = true;
                        succeed(mAdView);
                    }
                }
            });

            // The load time is recorded right after the request is issued, not when it finishes.
            mAdView.loadAd(adRequestBuilder.build());
            AdmobSourceHelper.setSourceLoadTime();
        }


    }

    /**
     * Presents a loaded AdView as a static native ad. onPrepare places the view, the tracker
     * reports impressions through recordImpression, and onDestroy releases both the tracker and
     * the view.
     */
    static class AdmobStaticBannerAd extends BaseStaticNativeAd<AdView> implements ImpressionInterface {

        private ImpressionTracker mImpressionTracker;

        private AdView mAdView;

        /**
         * The FrameLayout the AdView was last placed into. clear falls back to it when not given a
         * ViewGroup.
         */
        private ViewGroup container;

        public AdmobStaticBannerAd(Context context, AbstractNativeAdLoader<AdView> abstractNativeAdLoader, AdView adView) {
            super(context, abstractNativeAdLoader, adView);
            this.mAdView = adView;
        }


        /**
         * Ignores its argument and flags the content as banner rather than native.
         */
        @Override
        public void setContentNative(AdView adView) {
            NativeContentBuilder.Companion.Builder(this).setBanner(true).setNative(false).build();
        }

        /**
         * Reports an impression on every call. isImpressionRecorded always returns false and
         * setImpressionRecorded stores nothing.
         */
        @Override
        public void recordImpression(View view) {
            notifyAdImpressed();
        }

        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        public void setImpressionRecorded() {

        }

        /**
         * Zero percent visibility and zero viewing time are the thresholds handed to the tracker.
         */
        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }


        /**
         * A ViewGroup argument has all its children removed. A null or non-group argument empties
         * the remembered container instead, if one was set.
         */
        @Override
        public void clear(View view) {
            super.clear(view);
            if (view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            } else {
                if (container != null) {
                    container.removeAllViews();
                }
            }
        }

        /**
         * Clears the tracker, then destroys the AdView. The field is kept, so a later onPrepare
         * would place the destroyed view again.
         */
        @Override
        protected void onDestroy() {
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
            }
            if (mAdView != null) {
                mAdView.destroy();
            }
        }

        /**
         * Acts only for a FrameLayout ad-choice group. Because the container is emptied first, the
         * child-count check passes whenever mAdView is non-null. All children of the AdView's old
         * parent are then removed, since a view with a parent cannot be added elsewhere.
         * Exceptions are swallowed.
         */
        @Override
        protected void onPrepare(NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> clickViewList) {
            try {
                if (nativeStaticViewHolder.getAdChoiceViewGroup() != null && nativeStaticViewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {

                    container = nativeStaticViewHolder.getAdChoiceViewGroup();
                    container.removeAllViews();

                    if (container.getChildCount() == 0 && mAdView != null) {
                        ViewGroup parent = (ViewGroup) mAdView.getParent();
                        if (parent != null) {
                            parent.removeAllViews();
                        }
                        container.addView(mAdView);
                    }
                }
            } catch (Exception e) {

            }

        }

        /**
         * Needs a main view. The tracker is created on the first call and reused. Each call
         * registers the ad-choice group with this wrapper as its impression callback.
         */
        @Override
        public void onSupplementImpressionTracker(@NonNull NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> clickViewList) {
            if (nativeStaticViewHolder.getMainView() != null) {
                if (mImpressionTracker == null) {
                    mImpressionTracker = new ImpressionTracker(nativeStaticViewHolder.getMainView());
                }

                if (nativeStaticViewHolder.getAdChoiceViewGroup() != null) {

                    mImpressionTracker.addView(nativeStaticViewHolder.getAdChoiceViewGroup(), this);

                }

            }

        }
    }


}
