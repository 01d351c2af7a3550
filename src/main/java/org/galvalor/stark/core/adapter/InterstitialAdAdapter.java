/*
 * Fits interstitial ads into the shared BaseAdapter loading flow. createLoader returns a serial
 * loader whose parallel workers turn each AdInfo into an InterstitialRequestParameter and draw
 * from the static interstitial cache. Each loaded wrapper goes into the single
 * InterstitialWrapperAd given to setInterstitialAd, so that setter must run before the first
 * createAd. When the wrapper is native and its source tag is not "an", the icon and main images
 * are pre-cached before the listener hears of success. While that happens, imageLoading keeps
 * isLoading true and lets destroy report a cancel. The outcome and elapsed time of the image step
 * are queued as ErrorEvents through EventDispatcher.
 */
package org.galvalor.stark.core.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.strategy.model.AdInfo;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.bodensee.events.ErrorEvent;
import org.galvalor.stark.core.cache.AdCache;
import org.galvalor.stark.core.cache.StaticInterstitialAdCache;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdOptions;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeImage;
import org.galvalor.stark.openapi.NativeImageBridge;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class InterstitialAdAdapter extends BaseAdapter {
    // True while the images of a native-backed interstitial are being pre-cached
    private boolean imageLoading;
    /**
     * Caller-owned ad object that every createAd call fills and returns, so successive loads
     * overwrite the same instance; it stays null until setInterstitialAd runs.
     */
    private InterstitialWrapperAd interstitialAd;
    /**
     * NativeAd built for the current image pre-cache, kept so destroy can still report a cancel
     * against it.
     */
    private NativeAd pendingNativeAd;
    /**
     * elapsedRealtime at the start of the image step; reportResult subtracts it to get the
     * reported take time in milliseconds.
     */
    private long requestStartTime;

    public InterstitialAdAdapter(Context context, String adPositionId, String unitId, InterstitialWrapperAdOptions adOptions) {
        super(context, adPositionId, unitId, adOptions);
    }

    @Override
    public BaseWrapperAd createAd(BaseStaticaAdsWrapper adsWrapper) {
        return wrapInterstitialAd(adsWrapper);
    }

    /**
     * Casts the generic options, so passing anything other than InterstitialWrapperAdOptions fails
     * with ClassCastException.
     */
    @Override
    public SerialAdLoaderWorker createLoader(Context context, AdOptions options, AdLoadParams loadParams) {
        return createLoader(context, (InterstitialWrapperAdOptions) options, loadParams);
    }

    public SerialAdLoaderWorker createLoader(Context context, InterstitialWrapperAdOptions options, AdLoadParams loadParams) {
        return new InterstitialAdLoaderFactory(context, options, loadParams);
    }

    /**
     * Routes through handleInterstitialAd, which decides whether images have to be cached before
     * the ad counts as loaded.
     */
    @Override
    protected void handleLoadedAd(BaseWrapperAd ad) {
        handleInterstitialAd((InterstitialWrapperAd) ad);
    }

    /**
     * Ignores the options and always requests banner and icon preparation; buildParameter later
     * copies both flags into every request parameter.
     */
    @Override
    public void applyOptions(AdLoadParams loadParams) {
        loadParams.shouldPrepareBanner = true;
        loadParams.shouldPrepareIcon = true;
    }

    public void setInterstitialAd(InterstitialWrapperAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Replaces the wrapper on the shared instance instead of creating a new ad.
     */
    public InterstitialWrapperAd wrapInterstitialAd(BaseStaticaAdsWrapper adsWrapper) {
        interstitialAd.setStaticInterstitialWrapperAd(adsWrapper);
        return interstitialAd;
    }

    @Override
    public StarkAdType getAdType() {
        return StarkAdType.TYPE_UNKNOW;
    }

    protected void handleInterstitialAd(final InterstitialWrapperAd ad) {
        // A null wrapper skips the image step and goes straight to the base handling.
        BaseStaticaAdsWrapper wrapper = ad.getBaseStaticaAdsWrapper();
        // Native-backed ads (except source "an") get their images cached before being reported as loaded
        if (wrapper != null && wrapper.isNative() && !TextUtils.equals(
                ad.getSourceTag(), "an")) {
            loadImages(ad);
        } else {
            // Calls the base implementation directly, because the overridden handleLoadedAd would
            // route straight back here.
            super.handleLoadedAd(ad);
        }
    }

    /**
     * Collects at most two URLs, icon first and then main, and wraps the static native ad in a
     * NativeAd only for event reporting. It then pre-caches the images asynchronously; on success
     * each image is attached to the static ad by matching its URL.
     */
    private void loadImages(final InterstitialWrapperAd ad) {
        ArrayList<String> imageUrls = new ArrayList<>();
        final BaseStaticNativeAd staticNativeAd = ad.getBaseStaticaAdsWrapper().mStaticNativeAd;
        final NativeAd nativeAd = new NativeAd(context, staticNativeAd);
        pendingNativeAd = nativeAd;
        final String iconUrl = staticNativeAd.getIconImageUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            imageUrls.add(iconUrl);
        }

        // Start of the interval reported as takeTime by reportResult.
        requestStartTime = SystemClock.elapsedRealtime();
        final String mainUrl = staticNativeAd.getMainImageUrl();
        if (!TextUtils.isEmpty(mainUrl)) {
            imageUrls.add(mainUrl);
        }
        // With neither URL, only the listener hears IMAGE_URL_EMPTY; no event is queued and
        // imageLoading stays false.
        if (imageUrls.isEmpty()) {
            if (listener != null) {
                listener.onAdFail(AdErrorCode.IMAGE_URL_EMPTY);
            }
        } else {
            // Set before the asynchronous call so that isLoading and destroy see the pending work
            // at once.
            imageLoading = true;
            NativeImageHelper.preCacheImages(context, imageUrls, new NativeImageBridge.ImageBridgeListener() {
                @Override
                public void onImagesCached(ArrayList<NativeImage> images) {
                    // Cleared before any reporting, so isLoading is already false when the
                    // listener runs.
                    imageLoading = false;
                    if (images != null && !images.isEmpty()) {
                        int size = images.size();
                        for (int i = 0; i < size; i++) {
                            final NativeImage image = images.get(i);
                            if (image != null) {
                                String url = image.getUrl();
                                // Icon is checked first, so if both URLs are equal, for example
                                // "x" and "x", every cached image becomes the icon and
                                // setMainImage never runs. Images whose URL matches neither are
                                // ignored.
                                if (!TextUtils.isEmpty(url) && url.equals(iconUrl)) {
                                    staticNativeAd.setIconImage(image);
                                } else if (!TextUtils.isEmpty(url) && url.equals(mainUrl)) {
                                    staticNativeAd.setMainImage(image);
                                }
                            }

                        }

                        // Event, then load result, then listener, in that order on every success.
                        reportResult(nativeAd, AdErrorCode.RESULT_0K);
                        reportLoadResult(AdErrorCode.RESULT_0K);

                        if (listener != null) {
                            listener.onAdLoaded(ad);
                        }
                    } else {
                        // A null or empty image list counts as a download failure and shares the
                        // same reporting path.
                        onImagesFailedToCache();
                    }
                }

                @Override
                public void onImagesFailedToCache() {
                    imageLoading = false;
                    reportResult(nativeAd, AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    reportLoadResult(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    if (listener != null) {
                        listener.onAdFail(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    }
                }
            });
        }
    }

    /**
     * Take time is now minus requestStartTime; for example, a start at 10000 ms and a report at
     * 10350 ms gives 350. The static ad's parameter must be a NativeRequestParameter, because its
     * track key labels the ErrorEvent.
     */
    private void reportResult(NativeAd ad, AdErrorCode code) {
        long takeTime = SystemClock.elapsedRealtime() - requestStartTime;
        NativeRequestParameter nativeRequestParameter = (NativeRequestParameter) ad.getBaseStaticNativeAd().mBaseAdParameter;
        EventDispatcher.enqueue(context, new ErrorEvent(nativeRequestParameter.getTrackKey()).
                fillFromAd(ad.getBaseStaticNativeAd(), code).setTakeTime(takeTime));
    }

    @Override
    public void destroy() {
        super.destroy();
        // Only an image step still in flight reports LOADER_CANCEL; loads that are finished or
        // never started report nothing here.
        if (imageLoading && pendingNativeAd != null) {
            reportResult(pendingNativeAd, AdErrorCode.LOADER_CANCEL);
            reportLoadResult(AdErrorCode.LOADER_CANCEL);
        }
    }

    @Override
    public boolean isLoading() {
        // Covers the image step as well as the base loading, so callers do not start over while
        // images are still downloading.
        return super.isLoading() || imageLoading;
    }

    /**
     * Serial loader whose only interstitial-specific role is creating an
     * InterstitialRequestBuilder for each parallel worker.
     */
    public static class InterstitialAdLoaderFactory extends SerialAdLoaderWorker<InterstitialWrapperAdOptions> {
        public InterstitialAdLoaderFactory(Context context, InterstitialWrapperAdOptions adOptions, AdLoadParams loadParams) {
            super(context, adOptions, loadParams);
        }

        @Override
        public ParallelAdLoaderWorker createWorker(Context context, AdLoadParams loadParams, InterstitialWrapperAdOptions adOptions) {
            return new InterstitialRequestBuilder(context, adOptions, loadParams);
        }
    }

    public static class InterstitialRequestBuilder extends ParallelAdLoaderWorker<InterstitialWrapperAdOptions> {
        public InterstitialRequestBuilder(Context context, InterstitialWrapperAdOptions adOptions, AdLoadParams loadParams) {
            super(context, adOptions, loadParams);
        }

        /**
         * Request-wide values come from loadParams and per-source values from adInfo; the expiry
         * time comes from remote config.
         */
        @Override
        public BaseAdParameter buildParameter(AdLoadParams loadParams, AdInfo adInfo) {
            InterstitialRequestParameter requestParameter = new InterstitialRequestParameter();
            requestParameter.mAdPositionId = loadParams.adPositionId;
            requestParameter.mUnitId = loadParams.unitId;
            requestParameter.mSessionId = loadParams.sessionId;
            requestParameter.strategyId = loadParams.strategyId;
            requestParameter.mPolarisStrategyId = loadParams.polarisStrategyId;
            requestParameter.requestType = loadParams.requestType;
            requestParameter.shouldPrepareBanner = loadParams.shouldPrepareBanner;
            requestParameter.shouldPrepareIcon = loadParams.shouldPrepareIcon;
            requestParameter.mBestWaitingTime = loadParams.bestWaitingTime;
            requestParameter.mTimeout = loadParams.timeout;
            requestParameter.mRequestCount = loadParams.requestCount;

            requestParameter.mClassData = adInfo.getClassData();
            requestParameter.mClassName = adInfo.getClassName();
            requestParameter.echelonLevel = adInfo.getEchelonLevel();
            requestParameter.indexInEchelon = adInfo.getIndexInEchelon();
            requestParameter.mWeight = adInfo.getWeight();
            requestParameter.sampleClassName = adInfo.getSampleClassName();
            // Takes this builder's own getAdType, which returns null, not the adapter's
            // TYPE_UNKNOW.
            requestParameter.mStarkAdType = getAdType();

            requestParameter.clickTracking = adInfo.getClickTracking();
            requestParameter.impressionTacking = adInfo.getImpressionTracking();
            requestParameter.noFillingTacking = adInfo.getNoFillingTracking();
            // Expiry time is looked up per sample class name, so sources sharing that name share
            // one expiry.
            requestParameter.mEexpireTime = StarkRemoteConfig.getSourceExpriedTime(adInfo.getSampleClassName());
            return requestParameter;
        }

        @Override
        public AdCache<BaseStaticaAdsWrapper> getCache() {
            return StaticInterstitialAdCache.getInstance();
        }

        public StarkAdType getAdType() {
            return null;
        }
    }

}
