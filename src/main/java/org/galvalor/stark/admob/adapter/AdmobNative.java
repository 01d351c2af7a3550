/*
 * Connects Google Mobile Ads unified native ads to the Stark mediation base. loadAd creates a new
 * SingleAdmobNativeLoader for each request. Its onStarkAdLoad checks the shared load interval in
 * AdmobSourceHelper, builds an AdLoader and reports the result through succeed or fail. On success
 * the loader wraps the UnifiedNativeAd in AdmobStaticNativeAd and keeps it in a field, so the
 * AdListener callbacks (impression, click, open, leave-app) can forward events to it. When the
 * host prepares its layout, onPrepare wraps the layout's first child in a UnifiedNativeAdView,
 * registers the asset views and binds the ad; onDestroy releases the SDK ad.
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
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.admob.analyze.AdmobAnalyzeImpl;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.bodensee.BaseAnalyze;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.AdElementType;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.galvalor.stark.openapi.NativeMediaView;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

/**
 * Googleplay 的ads原生广告
 */
public class AdmobNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {


    private static final String TAG = "Stark.AdmobNative";
    public static final boolean DEBUG = false;

    @Override
    public void init(Context context) {
        super.init(context);
        // Registers AdmobAnalyzeImpl in the shared analyze cache under the key "AdmobNative", so
        // BaseAnalyze can look up the analyzer for this source.
        BaseAnalyze.canAnalyzeCache.put("AdmobNative",AdmobAnalyzeImpl.class);
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName throws rather than returning null when the class is absent. Catching
            // Throwable turns both a missing Play Services ads library and linkage errors into
            // false.
            if (Class.forName("com.google.android.gms.ads.formats.NativeAd") != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public String getSourceParseTag() {
        // Both the parse tag and the source tag are "ab". AdmobRewardAd also uses "ab" as its
        // source tag.
        return "ab";
    }

    @Override
    public String getSourceTag() {
        return "ab";
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        // A fresh loader per call keeps the stored ad and the isExecuteOpen flag separate for each
        // request.
        new SingleAdmobNativeLoader(context, nativeRequestParameter, customEventNativeListener).load();
    }

    @Override
    public void destroy() {

    }

    static class SingleAdmobNativeLoader extends AbstractNativeAdLoader<UnifiedNativeAd> {
        /**
         * Stays null until onStarkAdSucceed runs, so AdListener callbacks that arrive before
         * success are ignored by the null checks below.
         */
        private AdmobStaticNativeAd admobStaticNativeAd;
        private AdmobNativeType mAdmobNativeType = AdmobNativeType.ALL;
        private NativeRequestParameter mLoadAdBase;
        private Context mContext;
        /**
         * Set only by onAdOpened for list or card containers and never reset within this loader.
         * It decides how a later onAdLeftApplication is reported.
         */
        private boolean isExecuteOpen;
        public SingleAdmobNativeLoader(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, nativeRequestParameter, customEventNativeListener);
            this.mLoadAdBase = nativeRequestParameter;
            this.mContext = context;
        }

        @Override
        public String onParseJsonParameter(String service) throws JSONException {
            return super.onParseJsonParameter(service);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public BaseStaticNativeAd<UnifiedNativeAd> onStarkAdSucceed(UnifiedNativeAd unifiedNativeAd) {
            // The wrapper is stored before it is returned, which lets the listener callbacks set
            // up in onStarkAdLoad reach it.
            admobStaticNativeAd = new AdmobStaticNativeAd(mContext, this, unifiedNativeAd);
            return admobStaticNativeAd;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            // Returns false for every error code.
            return false;
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public void onStarkAdLoad() {
            // isOverLoadIntervalLimit returns false while still inside the configured interval. In
            // that case the load fails at once and no SDK request is made.
            if (!AdmobSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }
            AdLoader.Builder builder = new AdLoader.Builder(mContext, getPlacementId());

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // A null ad from the SDK is reported as no fill rather than passed to succeed.
                    if(unifiedNativeAd != null){
                        succeed(unifiedNativeAd);
                    }else {
                        fail(AdErrorCode.NETWORK_NO_FILL);
                    }
                }
            });

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    // If onAdOpened has not already recorded the open, leaving the app is counted
                    // as a click. Otherwise it is reported through openRecordClick, so the open
                    // and the leave are recorded as separate events.
                    if (!isExecuteOpen) {
                        //当没有开启打开记录的操作时 执行点击操作
                        if (admobStaticNativeAd != null) {
                            admobStaticNativeAd.notifyAdClicked();
                        }
                    } else if (admobStaticNativeAd != null) {
                        admobStaticNativeAd.openRecordClick();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Four SDK error constants map to Stark codes. Any other value stays
                    // UNSPECIFIED; for example, an unrecognized code still reaches fail as
                    // UNSPECIFIED.
                    AdErrorCode code = AdErrorCode.UNSPECIFIED;
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            code = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            code = AdErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            code = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            code = AdErrorCode.NETWORK_NO_FILL;
                            break;
                    }
                    fail(code);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (admobStaticNativeAd != null) {
                        // Impressions come from the SDK callback, not from view visibility checks
                        // here.
                        admobStaticNativeAd.notifyAdImpressed();
                    }
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdOpened() {
                    //于控制列表广告开启时的打开记录
                    //控制开启记录的操作
                    if (mLoadAdBase.mNativeAdContainerType != null
                            && (mLoadAdBase.mNativeAdContainerType == NativeAdOptions.NativeAdContainerType.WINDOW_FOR_LIST || mLoadAdBase.mNativeAdContainerType == NativeAdOptions.NativeAdContainerType.WINDOW_FOR_CARD)) {
                        if (admobStaticNativeAd != null) {
                            isExecuteOpen = true;
                            admobStaticNativeAd.notifyAdClickedForNoRecord();
                        }
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (admobStaticNativeAd != null) {
                        admobStaticNativeAd.notifyAdClicked();
                    }
                }
            });
            // Video starts muted according to the request parameter.
            // setReturnUrlsForImageAssets(false) makes the SDK fetch image assets itself;
            // setContentNative still reads their URIs.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(mLoadAdBase.isMuted).build();
            com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(videoOptions).setReturnUrlsForImageAssets(false).build();
            PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
            builder.withNativeAdOptions(adOptions);
            AdLoader loader = builder.build();
            // When personalized ads are disabled, the AdMob "npa"="1" network extra requests
            // non-personalized ads.
            if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            loader.loadAd(request.build());
            // The timestamp is recorded as soon as the request is issued, not when it completes.
            // Any load within the interval after this point fails in the check above.
            AdmobSourceHelper.setSourceLoadTime();
        }
    }

    static class AdmobStaticNativeAd extends BaseStaticNativeAd<UnifiedNativeAd> {
        private UnifiedNativeAd admobNative;
        /**
         * Holds the element types of the clickable views that matched a registered element. It
         * stays null until isCheckValidClickView gets past its empty-map check.
         */
        private HashSet<AdElementType> validViewMap;
        /**
         * Set when onPrepare receives no clickable views and never cleared; while true, all four
         * asset views are registered.
         */
        private boolean isCheckView = false;

        public AdmobStaticNativeAd(Context context, AbstractNativeAdLoader<UnifiedNativeAd> abstractNativeAdLoader, UnifiedNativeAd admobNative) {
            super(context, abstractNativeAdLoader, admobNative);
            this.admobNative = admobNative;
        }

        /**
         * Walks the clickable views and collects the AdElementType of each one whose id appears in
         * adElementViewMap. Plain ViewGroups are skipped, but NativeMediaView is accepted. For
         * example, a title TextView plus a LinearLayout wrapping the button yields only TITLE.
         * With an empty map it returns early and leaves validViewMap as it was. onPrepare ignores
         * the return value.
         */
        private boolean isCheckValidClickView(HashMap<Integer, NativeStaticViewHolder.Companion.AdElementEntry> adElementViewMap, List<View> list) {
            if (adElementViewMap.isEmpty()) {
                return false;
            }
            validViewMap = new HashSet<>();
            for (View view : list) {
                // The NativeMediaView check comes first, so a media view that is a ViewGroup is
                // not dropped by the branch below.
                boolean isMediaview = view instanceof NativeMediaView;
                if (isMediaview) {
                    NativeStaticViewHolder.Companion.AdElementEntry entry = adElementViewMap.get(view.getId());
                    if (entry != null) {
                        validViewMap.add(entry.getAdElementType());

                    }
                } else if (!(view instanceof ViewGroup)) {
                    NativeStaticViewHolder.Companion.AdElementEntry entry = adElementViewMap.get(view.getId());
                    if (entry != null) {
                        validViewMap.add(entry.getAdElementType());
                    }
                }
            }
            return !validViewMap.isEmpty();
        }

        @Override
           public void setContentNative(UnifiedNativeAd unifiedNativeAd) {
          // callToAction stays "" if the getter throws. String.valueOf turns a null call-to-action
          // or body into the text "null".
          String callToAction="";
           try{
             callToAction = String.valueOf(unifiedNativeAd.getCallToAction());
            }catch(Exception e){

            }
            String body = String.valueOf(unifiedNativeAd.getBody());
            String headline = unifiedNativeAd.getHeadline().toString();
            List<NativeAd.Image> listImage = unifiedNativeAd.getImages();
            NativeAd.Image vImage = unifiedNativeAd.getIcon();
            String imgUrl = null;
            // Only the first image is used as the main image, and only when it and its URI are
            // non-null.
            if (listImage != null && listImage.size() > 0 && listImage.get(0) != null && listImage.get(0).getUri() != null) {
                imgUrl = listImage.get(0).getUri().toString();
            }
            String iconUrl = null;
            if (vImage != null && vImage.getUri() != null) {
                iconUrl = vImage.getUri().toString();
            }
            // Pushes the text fields and image URLs into this ad through the builder;
            // getIconImageUrl in onPrepare later reads the icon URL set here.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(AdmobStaticNativeAd.this)
                    .setText(body)
                    .setCallToAction(callToAction)
                    .setTitle(headline)
                    .setIconImageUrl(iconUrl)
                    .setMainImageUrl(imgUrl).setBanner(false)
                    .setNative(true).build();
        }

        private void setUnifiedNativeAdData(@NonNull NativeStaticViewHolder nativeStaticViewHolder, UnifiedNativeAdView unifiedNativeAdView) {
            // All four asset views are registered when there were no clickable views, or when none
            // matched (validViewMap null or empty). Otherwise only the views whose element type
            // was found clickable are registered. Example: validViewMap {TITLE} registers only the
            // headline view.
            if (isCheckView || validViewMap == null || validViewMap.isEmpty()) {
                unifiedNativeAdView.setHeadlineView(nativeStaticViewHolder.getTitleView());
                unifiedNativeAdView.setBodyView(nativeStaticViewHolder.getTextView());
                unifiedNativeAdView.setCallToActionView(nativeStaticViewHolder.getCallToActionView());
                unifiedNativeAdView.setIconView(nativeStaticViewHolder.getAdIconView());
            } else {
                if (validViewMap.contains(AdElementType.TITLE)) {
                    unifiedNativeAdView.setHeadlineView(nativeStaticViewHolder.getTitleView());
                }
                if (validViewMap.contains(AdElementType.TEXT)) {
                    unifiedNativeAdView.setBodyView(nativeStaticViewHolder.getTextView());
                }
                if (validViewMap.contains(AdElementType.CALL_TO_ACTION)) {
                    unifiedNativeAdView.setCallToActionView(nativeStaticViewHolder.getCallToActionView());
                }
                if (validViewMap.contains(AdElementType.ICON_IMAGE)) {
                    unifiedNativeAdView.setIconView(nativeStaticViewHolder.getAdIconView());
                }
            }
        }

        @Override
        protected void onPrepare(@NonNull NativeStaticViewHolder nativeStaticViewHolder, @NonNull List<? extends View> list) {
            try {
                // An empty or null click list means every asset view becomes clickable, through
                // isCheckView.
                if (list == null || list.isEmpty()) {
                    isCheckView = true;
                } else {
                    isCheckValidClickView(nativeStaticViewHolder.getAdElementViewMap(), (List<View>) list);
                }
                View mainView = nativeStaticViewHolder.getMainView();
                // Works only when the main view is a ViewGroup; its first child is taken as the ad
                // layout to wrap.
                if (mainView != null && mainView instanceof ViewGroup) {
                    ViewGroup mainViewGroup = (ViewGroup) mainView;
                    View subView = mainViewGroup.getChildAt(0);
                    UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(getContext());
                    unifiedNativeAdView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Reparents the layout: the child is removed from the main view, placed inside
                    // the UnifiedNativeAdView, and that view is added back to the main view. It
                    // must be removed first because a view can have only one parent.
                    mainViewGroup.removeView(subView);
                    subView.setTag("9002");
                    unifiedNativeAdView.setTag("8002");
                    unifiedNativeAdView.addView(subView);
                    mainViewGroup.addView(unifiedNativeAdView);

                    // The SDK MediaView is created here, handed to the host's NativeMediaView and
                    // also registered on the ad view, so the SDK renders media into the host's
                    // slot.
                    if (nativeStaticViewHolder.getMediaView() != null) {
                        MediaView mediaView1 = new MediaView(getContext());
                        mediaView1.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        nativeStaticViewHolder.getMediaView().addMediaView(mediaView1, nativeStaticViewHolder, null);
                        unifiedNativeAdView.setMediaView(mediaView1);
                    }
                    if (nativeStaticViewHolder.getAdIconView() != null) {
                        nativeStaticViewHolder.getAdIconView().addAIconView(nativeStaticViewHolder, getIconImageUrl());
                    }
                    // Asset views are registered before setNativeAd, which binds the ad to
                    // whatever views are registered at that moment.
                    setUnifiedNativeAdData(nativeStaticViewHolder, unifiedNativeAdView);
                    unifiedNativeAdView.setNativeAd(admobNative);
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onDestroy() {
            // Releases the SDK ad held by this wrapper.
            if (admobNative != null) {
                admobNative.destroy();
            }
        }
    }
}
