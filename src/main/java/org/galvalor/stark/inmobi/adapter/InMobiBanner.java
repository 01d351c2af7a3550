/*
 * Adapts InMobi banner ads to the Stark native-ad framework. The outer network class initializes
 * the InMobi SDK with an account id read from manifest meta-data and a consent object, and loadAd
 * creates a SingleInMobiBannerLoader for each request. The loader builds an InMobi banner and maps
 * its load failures to AdErrorCode values. On success it wraps the banner in InMobiStaticBannerAd
 * and keeps that wrapper, so later click and display callbacks can be forwarded to it. The wrapper
 * places the banner inside the view holder's ad-choice FrameLayout, registers an impression
 * tracker on it, and on destroy stops auto refresh and detaches the banner.
 */
package org.galvalor.stark.inmobi.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.sdk.InMobiSdk;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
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

public class InMobiBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener>{

    private static final String TAG = "Stark.InMobiBanner";
    private static final boolean DEBUG = false;
    /**
     * Manifest meta-data key that holds the InMobi account id.
     */
    private static final String APP_KEY = "com.inmobi.ads.account.id";
    /**
     * Static and filled lazily by getInMobiKey, so it is read once for this class; it is separate
     * from the same-named field in InMobiInterstitial.
     */
    private static String inmobiAccountKey;

    /**
     * Loads one banner per instance and keeps the wrapper it creates on success, so the banner
     * listener can report clicks and impressions through it.
     */
    static class SingleInMobiBannerLoader extends AbstractNativeAdLoader<com.inmobi.ads.InMobiBanner> {

        private Context mContext;
        private NativeRequestParameter mLoadAdBase;
        private InMobiStaticBannerAd inMobiStaticBannerAd;

        public SingleInMobiBannerLoader(Context context, NativeRequestParameter loadAdBase, CustomEventNativeListener customEventBase) {
            super(context, loadAdBase, customEventBase);
            mContext = context;
            mLoadAdBase = loadAdBase;
        }

        /**
         * Converts dp to pixels by rounding density times dp; at density 2.625, 320 dp becomes 840
         * px and 250 dp becomes 656.25, rounded to 656.
         */
        private int toPixelUnits(int dipUnit) {
            float density = mContext.getResources().getDisplayMetrics().density;
            return Math.round(density * dipUnit);
        }


        @Override
        public void onStarkAdLoad() {
            long placementId = 0L;

            // A placement id that is not a decimal long makes Long.valueOf throw
            // NumberFormatException, and that exception is not caught in this method.
            placementId = Long.valueOf(getPlacementId());
            // The banner is built on the global Stark context, not on the loader's mContext.
            com.inmobi.ads.InMobiBanner mAdView = new com.inmobi.ads.InMobiBanner(StarkGlobalParameter.getStarkContext(), placementId);
            mAdView.setListener(new com.inmobi.ads.InMobiBanner.BannerAdListener() {
                @Override
                public void onAdLoadFailed(com.inmobi.ads.InMobiBanner inMobiBanner,
                                           InMobiAdRequestStatus inMobiAdRequestStatus) {
                    // Several InMobi codes collapse to one value: EARLY_REFRESH_REQUEST,
                    // REPETITIVE_LOAD and REQUEST_PENDING all become LOAD_TOO_FREQUENTLY,
                    // MISSING_REQUIRED_DEPENDENCIES is reported as INTERNAL_ERROR, and any code
                    // not listed becomes UNSPECIFIED.
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.AD_ACTIVE) {
                        errorCode = AdErrorCode.AD_ACTIVED;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE) {
                        errorCode = AdErrorCode.AD_EXPIRED;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST) {
                        errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED) {
                        errorCode = AdErrorCode.GDPR_COMPLIANCE_ENFORCED;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR) {
                        errorCode = AdErrorCode.INTERNAL_ERROR;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES) {
                        errorCode = AdErrorCode.INTERNAL_ERROR;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE) {
                        errorCode = AdErrorCode.CONNECTION_ERROR;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                        errorCode = AdErrorCode.NETWORK_NO_FILL;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD) {
                        errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_INVALID) {
                        errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_PENDING) {
                        errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT) {
                        errorCode = AdErrorCode.NETWORK_TIMEOUT;
                    } else if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.SERVER_ERROR) {
                        errorCode = AdErrorCode.SERVER_ERROR;
                    } else {
                        errorCode = AdErrorCode.UNSPECIFIED;
                    }
                    fail(errorCode);
                }

                @Override
                public void onAdLoadSucceeded(com.inmobi.ads.InMobiBanner inMobiBanner) {
                    // Passes the loaded banner to the base loader's success path.
                    succeed(inMobiBanner);
                }

                @Override
                public void onAdRewardActionCompleted(com.inmobi.ads.InMobiBanner inMobiInterstitial, Map<Object, Object> map) {}

                @Override
                public void onUserLeftApplication(com.inmobi.ads.InMobiBanner inMobiInterstitial) {
                    // Leaving the application is reported as a click, and nothing is reported
                    // until onStarkAdSucceed has stored a wrapper.
                    if(inMobiStaticBannerAd != null) {
                        inMobiStaticBannerAd.notifyAdClicked();
                    }
                }

                @Override
                public void onAdDisplayed(com.inmobi.ads.InMobiBanner inMobiInterstitial) {
                    // A display is reported as an impression, guarded the same way by the stored
                    // wrapper.
                    if(inMobiStaticBannerAd != null) {
                        inMobiStaticBannerAd.notifyAdImpressed();
                    }
                }

                @Override
                public void onAdDismissed(com.inmobi.ads.InMobiBanner inMobiInterstitial) {}

                @Override
                public void onAdInteraction(com.inmobi.ads.InMobiBanner inMobiInterstitial, Map<Object, Object> map) {}
            });
            // Auto refresh stays on until the wrapper's onDestroy turns it off.
            mAdView.setEnableAutoRefresh(true);
            // The size is 320 by 250 dp, converted to pixels for the current screen density.
            mAdView.setBannerSize(toPixelUnits(320), toPixelUnits(250));
            mAdView.load();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE_BANNER;
        }

        @Override
        public BaseStaticNativeAd<com.inmobi.ads.InMobiBanner> onStarkAdSucceed(com.inmobi.ads.InMobiBanner ad) {
            // Stored so the banner listener can reach the wrapper; each success replaces the
            // previous wrapper.
            inMobiStaticBannerAd = new InMobiStaticBannerAd(mContext, this, ad);
            return inMobiStaticBannerAd;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void onStarkAdReady() {
            super.onStarkAdReady();
        }

        @Override
        public void onStarkAdDestroy() {

        }
    }

    /**
     * Native-ad wrapper around a loaded banner that hosts the banner in the ad-choice container
     * and reports impressions found by an ImpressionTracker.
     */
    static class InMobiStaticBannerAd extends BaseStaticNativeAd<com.inmobi.ads.InMobiBanner> implements ImpressionInterface {

        private Context mContext;
        private ImpressionTracker mImpressionTracker;
        private com.inmobi.ads.InMobiBanner inMobiBanner;
        /**
         * False until the first setContentNative call, after which setContentNative only re-lays
         * out the banner's parent; onDestroy resets it.
         */
        private boolean isLoadedBannerAd;
        /**
         * The FrameLayout that onPrepare added the banner to; onClear falls back to it when it is
         * given no usable view.
         */
        private ViewGroup container;

        public InMobiStaticBannerAd(Context context, AbstractNativeAdLoader<com.inmobi.ads.InMobiBanner> loader, com.inmobi.ads.InMobiBanner ad) {
            super(context, loader, ad);
            inMobiBanner = ad;
            mContext = context;
        }

        @Override
        public boolean isImpressionRecorded() {
            // setImpressionRecorded does nothing, so the tracker always sees no recorded
            // impression, with zero minimum percentage and zero minimum time.
            return false;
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
        public void setImpressionRecorded() {

        }

        @Override
        public void recordImpression(View rootView) {
            // An impression found by the tracker is reported the same way as an InMobi
            // onAdDisplayed, so both paths call notifyAdImpressed.
            notifyAdImpressed();
        }

        @Override
        public void onClear(View view) {
            // Clears the given view if it is a ViewGroup and otherwise the stored container; with
            // neither, nothing is cleared.
            if(view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            } else if(container != null && container instanceof ViewGroup) {
                ((ViewGroup) container).removeAllViews();
            }
        }

        @Override
        protected void onDestroy() {
            // The tracker is cleared and dropped before the banner is handled, and turning off
            // auto refresh keeps the detached banner from refreshing.
            isLoadedBannerAd = false;
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
                mImpressionTracker = null;
            }
            if(inMobiBanner != null) {
                inMobiBanner.setEnableAutoRefresh(false);
                ViewGroup bannerParent = (ViewGroup) inMobiBanner.getParent();
                if(bannerParent != null) {
                    bannerParent.removeView(inMobiBanner);
                }
            }
        }

        @Override
        public void setContentNative(com.inmobi.ads.InMobiBanner ad) {
            // Marks the content as a banner rather than a native layout before any view work.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this).setBanner(true).setNative(false).build();
            // The first call only sets the flag; later calls request layout on the banner's
            // current parent so it is measured again.
            if(isLoadedBannerAd) {
                if(ad != null) {
                    ViewGroup tempBannerView = (ViewGroup) ad.getParent();
                    if(tempBannerView != null) {
                        tempBannerView.requestLayout();
                    }
                }
            } else {
                isLoadedBannerAd = true;
            }
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder viewHolder, List<? extends View> clickView) {
            // Only an ad-choice group that is a FrameLayout hosts the banner; with any other
            // holder nothing is shown.
            if(viewHolder.getAdChoiceViewGroup() != null && viewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                container = viewHolder.getAdChoiceViewGroup();
                // Any earlier content of the container is removed before the banner is added.
                container.removeAllViews();
                if(container.getChildCount() == 0) {
                    // Any exception while moving the banner is swallowed, and the banner is then
                    // not shown.
                    try {
                        if(inMobiBanner != null) {
                            ViewGroup bannerParent = (ViewGroup) inMobiBanner.getParent();
                            if(bannerParent != null) {
                                // The old parent is emptied entirely, not only of the banner,
                                // because addView throws IllegalStateException for a child that
                                // still has a parent.
                                bannerParent.removeAllViews();
                            }
                            // The container is centered when it sits in a FrameLayout. The
                            // banner is added either way, also to a container not yet laid out.
                            if (container.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                                ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity = Gravity.CENTER;
                            }
                            container.addView(inMobiBanner);
                        }
                    } catch (Exception e){}
                }
            }
        }

        @Override
        public void onSupplementImpressionTracker(NativeStaticViewHolder viewHolder, List<? extends View> clickView) {
            // The tracker is created once per wrapper on the holder's main view, and the ad-choice
            // group is registered with this wrapper as its impression callback.
            if(viewHolder.getMainView() != null) {
                if(mImpressionTracker == null) {
                    mImpressionTracker = new ImpressionTracker(viewHolder.getMainView());
                }
                if(viewHolder.getAdChoiceViewGroup() != null) {
                    mImpressionTracker.addView(viewHolder.getAdChoiceViewGroup(), this);
                }
            }
        }
    }

    @Override
    public String getSourceParseTag() {
        // The parse tag "inb" tells this banner adapter apart from the interstitial's "inm1",
        // while both share the source tag "inm".
        return "inb";
    }

    @Override
    public String getSourceTag() {
        return "inm";
    }

    /**
     * The account id is read lazily, and every Throwable after super.init is swallowed, so a
     * missing meta-data bundle or an absent SDK leaves InMobi uninitialized without failing init.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        try {
            if (TextUtils.isEmpty(inmobiAccountKey)) {
                getInMobiKey();
            }
            // The SDK gets the global Stark context together with the consent object built below.
            InMobiSdk.init(StarkGlobalParameter.getStarkContext(), inmobiAccountKey, getGDPRConsentJSONObject());
        } catch (Throwable e) {}
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName checks whether the InMobi banner class is on the classpath, and a
            // missing class ends in the catch, which returns false.
            Class adsCls = Class.forName("com.inmobi.ads.InMobiBanner");
            return adsCls != null;
        } catch (Throwable throwable) {
            return false;
        }
    }

    private JSONObject getGDPRConsentJSONObject() {
        // A new object is built on each call, so it carries the current personalized-ad setting,
        // while gdpr is always 1.
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr", 1);
            consentObject.put("gdpr_consent_available", StarkConsentSupport.isPersonalizedAdEnable());
        } catch (Exception e) {}
        return consentObject;
    }

    /**
     * Synchronized on this instance and rechecked inside; a missing meta-data bundle throws
     * NullPointerException, and a missing key stores null, so a later call tries again.
     */
    private synchronized void getInMobiKey() throws PackageManager.NameNotFoundException {
        if (TextUtils.isEmpty(inmobiAccountKey)) {
            inmobiAccountKey = StarkGlobalParameter.getStarkContext().getPackageManager().getApplicationInfo(StarkGlobalParameter.getStarkContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString(APP_KEY);
        }
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter layout, CustomEventNativeListener customEventNative) throws JSONException {
        // Each request gets its own loader, and with it its own banner and wrapper.
        SingleInMobiBannerLoader singleMoPubBannerLoader = new SingleInMobiBannerLoader(context, layout, customEventNative);
        singleMoPubBannerLoader.load();
    }

    /**
     * Nothing is held here; banners are released through each wrapper's onDestroy.
     */
    @Override
    public void destroy() {}
}
