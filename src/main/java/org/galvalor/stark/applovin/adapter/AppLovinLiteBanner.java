/*
 * Serves AppLovin 320x50 banners through Stark's native-ad pipeline. loadAd builds an
 * AppLovinBannerAdLoader on the global Stark context. The loader's onStarkAdLoad applies consent,
 * creates an AppLovinAdView for the placement, wires its listeners and starts loading. When the
 * view receives an ad, the loader succeeds with that view, and onStarkAdSucceed wraps it in an
 * AppLovinStaticBannerAd that later clicks are forwarded to. The wrapper marks its content as a
 * banner, moves the view into the holder's ad-choice FrameLayout in onPrepare, reports impressions
 * through an ImpressionTracker on that layout, and detaches and destroys the view in onDestroy.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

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

public class AppLovinLiteBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    private static final String TAG = "Stark.AppLovinLiteBanner";
    private static final boolean DEBUG = false;

    @Override
    public String getSourceParseTag() {
        return "aln";
    }

    @Override
    public String getSourceTag() {
        return "al";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    public boolean isSupport() {
        try {
            Class.forName("com.applovin.adview.AppLovinAdView");
            return true;
        } catch (Throwable ignore) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context,
                       NativeRequestParameter adRequestParameter,
                       CustomEventNativeListener customEventNativeListener) throws JSONException {
        // The loader is built on StarkGlobalParameter's context, not on the context argument, and
        // no reference to it is kept here.
        AppLovinBannerAdLoader adMobNativeAdLoader = new AppLovinBannerAdLoader(StarkGlobalParameter.getStarkContext(), adRequestParameter, customEventNativeListener);
        adMobNativeAdLoader.load();
    }

    @Override
    public void destroy() {

    }

    /**
     * The AppLovinAdView itself is the loaded payload handed to succeed and wrapped by
     * onStarkAdSucceed.
     */
    static class AppLovinBannerAdLoader extends AbstractNativeAdLoader<AppLovinAdView> {

        private Context mContext;
        private AppLovinAdView mAdView;
        /**
         * Stays null until onStarkAdSucceed runs, so the click listener checks for null and drops
         * clicks that arrive before wrapping.
         */
        private AppLovinStaticBannerAd appLovinStaticBannerAd;

        public AppLovinBannerAdLoader(Context context,
                                      NativeRequestParameter
                                              requestParameter,
                                      CustomEventNativeListener customEventListener) {
            super(context, requestParameter, customEventListener);
            this.mContext = context;

        }

        @Override
        public BaseStaticNativeAd<AppLovinAdView> onStarkAdSucceed(final AppLovinAdView appLovinAdView) {
            appLovinStaticBannerAd = new AppLovinStaticBannerAd(StarkGlobalParameter.getStarkContext(), this, appLovinAdView);
            return appLovinStaticBannerAd;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            // Matches the AppLovinAdSize.BANNER size that the view is created with in
            // onStarkAdLoad.
            return StarkAdType.TYPE_BANNER_320X50;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            AppLovinPrivacySettings.setHasUserConsent(StarkConsentSupport.isPersonalizedAdEnable(), mContext);
            // The loader's placement id is passed as the AppLovin zone id.
            mAdView = new AppLovinAdView(AppLovinAdSize.BANNER, this.getPlacementId(), mContext);
            // Listeners are attached before loadNextAd so that the load result always reaches
            // succeed or fail.
            setAdListener(mAdView);
            mAdView.loadNextAd();
        }

        @Override
        public void onStarkAdDestroy() {

        }

        void setAdListener(AppLovinAdView appLovinAdView) {
            appLovinAdView.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // The loader succeeds with the view field, not the AppLovinAd from the
                    // callback, because the view is what gets shown.
                    succeed(mAdView);
                }

                @Override
                public void failedToReceiveAd(int i) {
                    AdErrorCode adErrorCode;
                    // Same mapping as the interstitial adapter: -103 and -400 become
                    // CONNECTION_ERROR, 204 NETWORK_NO_FILL, -500 NETWORK_TIMEOUT, and anything
                    // else UNSPECIFIED.
                    switch (i) {
                        case -103:
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case 204:
                            adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case -400:
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case -500:
                            adErrorCode = AdErrorCode.NETWORK_TIMEOUT;
                            break;
                        default:
                            adErrorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    fail(adErrorCode);
                }
            });
            // Display callbacks are ignored; impressions come from the wrapper's ImpressionTracker
            // instead.
            appLovinAdView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {

                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {

                }
            });
            appLovinAdView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    if (appLovinStaticBannerAd != null) {
                        appLovinStaticBannerAd.notifyAdClicked();
                    }
                }
            });
        }

    }

    static class AppLovinStaticBannerAd extends BaseStaticNativeAd<AppLovinAdView> implements ImpressionInterface {

        /**
         * Remembered from onPrepare so that clear can still empty it when it is not given a
         * ViewGroup.
         */
        private ViewGroup container;
        private ImpressionTracker mImpressionTracker;
        private AppLovinAdView mAdView;

        public AppLovinStaticBannerAd(@NonNull Context context, @NonNull AbstractNativeAdLoader<AppLovinAdView> loader, @NonNull AppLovinAdView appLovinAdView) {
            super(context, loader, appLovinAdView);
            mAdView = appLovinAdView;
        }


        @Override
        public void setContentNative(AppLovinAdView appLovinAdView) {
            // Content is built only with the banner flag on and the native flag off. The view
            // argument is not read, since the view is already held in mAdView.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this).setBanner(true).setNative(false).build();
        }

        @Override
        protected void onPrepare(@NonNull NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> list) {
            try {
                // Only a FrameLayout ad-choice group receives the banner. With any other holder
                // layout, the view is left unplaced.
                if (nativeStaticViewHolder.getAdChoiceViewGroup() != null && nativeStaticViewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                    container = nativeStaticViewHolder.getAdChoiceViewGroup();
                    container.removeAllViews();
                    // The container was just emptied, so this passes whenever mAdView is still
                    // set, which means until onDestroy clears it.
                    if (container.getChildCount() == 0 && mAdView != null) {
                        // A view may have only one parent, so it is detached before addView. Note
                        // that this empties the old parent completely, not just of this view.
                        ViewGroup viewGroup = (ViewGroup) mAdView.getParent();
                        if (viewGroup != null) {
                            viewGroup.removeAllViews();
                        }
                        container.addView(mAdView);
                    }
                }
            } catch (Exception ignore) {
            }
        }

        @Override
        public void clear(View view) {
            super.clear(view);
            // A ViewGroup argument is emptied itself. Otherwise the container remembered from
            // onPrepare is emptied, if onPrepare ever set one.
            if (view != null && view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                viewGroup.removeAllViews();
            } else {
                if (container != null) {
                    container.removeAllViews();
                }
            }
        }

        @Override
        protected void onDestroy() {
            // The tracker is released first. The view is then removed from its parent, destroyed
            // and nulled, which also stops onPrepare from re-adding it.
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
                mImpressionTracker = null;
            }
            if (mAdView != null) {
                ViewGroup parent = (ViewGroup) mAdView.getParent();
                if (parent != null) {
                    parent.removeView(mAdView);
                }
                mAdView.destroy();
                mAdView = null;
            }
        }

        @Override
        public void onSupplementImpressionTracker(@NonNull NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> list) {
            if (nativeStaticViewHolder.getMainView() != null) {
                // One tracker per wrapper, rooted at the first non-null main view. Later calls
                // reuse it and only register the ad-choice group again.
                if (mImpressionTracker == null) {
                    mImpressionTracker = new ImpressionTracker(nativeStaticViewHolder.getMainView());
                }
                if (nativeStaticViewHolder.getAdChoiceViewGroup() != null) {
                    mImpressionTracker.addView(nativeStaticViewHolder.getAdChoiceViewGroup(), this);
                }
            }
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
        public boolean isImpressionRecorded() {
            // No recorded flag is kept here: this always answers false and setImpressionRecorded
            // stores nothing, so each recordImpression call reaches notifyAdImpressed.
            return false;
        }

        @Override
        public void setImpressionRecorded() {

        }

        @Override
        public void recordImpression(View view) {
            this.notifyAdImpressed();
        }
    }
}
