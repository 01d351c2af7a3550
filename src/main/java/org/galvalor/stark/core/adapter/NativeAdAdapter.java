/*
 * Fits native ads into the shared BaseAdapter loading flow. Display settings from NativeAdOptions
 * are copied into the load params, and the parallel workers turn each AdInfo into a
 * NativeRequestParameter served from the static native cache. Each loaded wrapper becomes a new
 * NativeAd. When the ad is native, its source tag is not "an", and the options ask for a banner or
 * an icon, the icon and main images are pre-cached before the listener hears of success. While
 * that runs, imageLoading keeps isLoading true and lets destroy report a cancel. Every outcome of
 * the image step, including empty URLs, is queued as an ErrorEvent with its elapsed time.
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
import org.galvalor.stark.core.cache.StaticAdCache;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.galvalor.stark.openapi.NativeImage;
import org.galvalor.stark.openapi.NativeImageBridge;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class NativeAdAdapter extends BaseAdapter {
    /**
     * NativeAd whose images are being cached, kept so destroy can report a cancel against it.
     */
    private NativeAd pendingNativeAd;
    // True while the images of a loaded native ad are being pre-cached
    private boolean imageLoading;
    /**
     * elapsedRealtime when the image step starts; reportResult subtracts it to get the take time
     * in milliseconds.
     */
    private long requestStartTime;

    public NativeAdAdapter(Context context, String adPositionId, String unitId, NativeAdOptions adOptions) {
        super(context, adPositionId, unitId, adOptions);
    }

    /**
     * Builds a fresh NativeAd per wrapper, unlike the interstitial and reward adapters, which
     * refill one shared instance.
     */
    @Override
    public BaseWrapperAd createAd(BaseStaticaAdsWrapper adsWrapper) {
        return wrapNativeAd(adsWrapper);
    }

    @Override
    public SerialAdLoaderWorker createLoader(Context context, AdOptions options, AdLoadParams loadParams) {
        // Casts the generic options, so anything other than NativeAdOptions fails with
        // ClassCastException.
        return createLoader(context, (NativeAdOptions) options, loadParams);
    }

    public SerialAdLoaderWorker createLoader(Context context, NativeAdOptions options, AdLoadParams loadParams) {
        return new NativeAdLoaderFactory(context, options, loadParams);
    }

    @Override
    protected void handleLoadedAd(BaseWrapperAd ad) {
        handleNativeAd((NativeAd) ad);
    }

    @Override
    public void applyOptions(AdLoadParams loadParams) {
        // Copies the banner, icon, container-type and style choices, which buildParameter then
        // carries into each request parameter.
        loadParams.shouldPrepareBanner = ((NativeAdOptions) options).shouldPrepareBanner();
        loadParams.shouldPrepareIcon = ((NativeAdOptions) options).shouldPrepareIcon();
        loadParams.containerType = ((NativeAdOptions) options).getNativeAdContainerType();
        loadParams.style = ((NativeAdOptions) options).getNativeAdStyle();
    }

    /**
     * Collects at most two URLs, icon first and then main, and pre-caches them asynchronously. On
     * success each image is attached to the ad's static native ad by matching its URL.
     */
    private void loadImages(final NativeAd ad) {
        pendingNativeAd = ad;
        ArrayList<String> imageUrls = new ArrayList<>();
        final String iconUrl = ad.getIconImageUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            imageUrls.add(iconUrl);
        }
        final String mainUrl = ad.getMainImageUrl();
        if (!TextUtils.isEmpty(mainUrl)) {
            imageUrls.add(mainUrl);
        }
        // Timed after URL collection, so the empty-URL case reports a take time near zero.
        requestStartTime = SystemClock.elapsedRealtime();
        // With neither URL the failure is still reported as an event and load result before the
        // listener hears IMAGE_URL_EMPTY.
        if (imageUrls.isEmpty()) {
            reportResult(ad, AdErrorCode.IMAGE_URL_EMPTY);
            reportLoadResult(AdErrorCode.IMAGE_URL_EMPTY);
            if (listener != null) {
                listener.onAdFail(AdErrorCode.IMAGE_URL_EMPTY);
            }
        } else {
            // Set before the asynchronous call so isLoading and destroy see the pending work at
            // once.
            imageLoading = true;
            NativeImageHelper.preCacheImages(context, imageUrls, new NativeImageBridge.ImageBridgeListener() {
                @Override
                public void onImagesCached(ArrayList<NativeImage> images) {
                    imageLoading = false;
                    if (images != null && !images.isEmpty()) {
                        int size = images.size();
                        for (int i = 0; i < size; i++) {
                            final NativeImage image = images.get(i);
                            if (image != null) {
                                String url = image.getUrl();
                                // Icon is checked first, so equal icon and main URLs, for example
                                // "x" and "x", leave the main image unset. Images with an
                                // unmatched URL are ignored.
                                if (!TextUtils.isEmpty(url) && url.equals(iconUrl)) {
                                    ad.getBaseStaticNativeAd().setIconImage(image);
                                } else if (!TextUtils.isEmpty(url) && url.equals(mainUrl)) {
                                    ad.getBaseStaticNativeAd().setMainImage(image);
                                }
                            }

                        }

                        // Event, then load result, then listener, in that order on every success.
                        reportResult(ad, AdErrorCode.RESULT_0K);
                        reportLoadResult(AdErrorCode.RESULT_0K);

                        if (listener != null) {
                            listener.onAdLoaded(ad);
                        }
                    } else {
                        // A null or empty list counts as a download failure and reuses that
                        // reporting path.
                        onImagesFailedToCache();
                    }
                }

                @Override
                public void onImagesFailedToCache() {

                    // Unlike the success path, imageLoading stays true while both reports run and
                    // is cleared just before the listener.
                    reportResult(ad, AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    reportLoadResult(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);

                    imageLoading = false;
                    if (listener != null) {
                        listener.onAdFail(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    }
                }
            });
        }
    }

    /**
     * Take time is now minus requestStartTime; for example, 5000 ms to 5200 ms reports 200. The
     * ad's parameter must be a NativeRequestParameter for its track key.
     */
    private void reportResult(NativeAd ad, AdErrorCode code) {
        long takeTime = SystemClock.elapsedRealtime() - requestStartTime;
        NativeRequestParameter nativeRequestParameter = (NativeRequestParameter) ad.getBaseStaticNativeAd().mBaseAdParameter;
        EventDispatcher.enqueue(context, new ErrorEvent(nativeRequestParameter.getTrackKey()).
                fillFromAd(ad.getBaseStaticNativeAd(), code).setTakeTime(takeTime));
    }

    protected void handleNativeAd(NativeAd ad) {
        // Images are cached only when all three conditions hold; for example, with banner and icon
        // preparation both off, the ad goes straight to the base handling.
        if (ad.isNative() && !TextUtils.equals(ad.getSourceTag(), "an")
                && (((NativeAdOptions) options).shouldPrepareBanner() || ((NativeAdOptions) options).shouldPrepareIcon())) {
            loadImages(ad);
        } else {
            // Calls the base implementation directly, since the overridden handleLoadedAd would
            // loop back here.
            super.handleLoadedAd(ad);
        }
    }

    public NativeAd wrapNativeAd(BaseStaticaAdsWrapper adsWrapper) {
        return new NativeAd(context, adsWrapper.mStaticNativeAd);
    }

    @Override
    public StarkAdType getAdType() {
        return StarkAdType.TYPE_NATIVE;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Only an image step still in flight reports LOADER_CANCEL.
        if (imageLoading && pendingNativeAd != null) {
            reportResult(pendingNativeAd, AdErrorCode.LOADER_CANCEL);
            reportLoadResult(AdErrorCode.LOADER_CANCEL);
        }
    }

    @Override
    public boolean isLoading() {
        // Includes the image step, so the adapter counts as busy until the images settle.
        return super.isLoading() || imageLoading;
    }

    /**
     * Serial loader whose only native-specific role is creating a NativeRequestBuilder for each
     * parallel worker.
     */
    static class NativeAdLoaderFactory extends SerialAdLoaderWorker<NativeAdOptions> {
        public NativeAdLoaderFactory(Context context, NativeAdOptions adOptions, AdLoadParams loadParams) {
            super(context, adOptions, loadParams);
        }

        @Override
        public ParallelAdLoaderWorker createWorker(Context context, AdLoadParams loadParams, NativeAdOptions adOptions) {
            return new NativeRequestBuilder(context, adOptions, loadParams);
        }
    }

    static class NativeRequestBuilder extends ParallelAdLoaderWorker<NativeAdOptions> {
        public NativeRequestBuilder(Context context, NativeAdOptions adOptions, AdLoadParams loadParams) {
            super(context, adOptions, loadParams);
        }

        @Override
        public BaseAdParameter buildParameter(AdLoadParams loadParams, AdInfo adInfo) {
            NativeRequestParameter requestParameter = new NativeRequestParameter();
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
            requestParameter.mNativeAdContainerType = loadParams.containerType;
            requestParameter.mClassData = adInfo.getClassData();
            requestParameter.mClassName = adInfo.getClassName();
            requestParameter.echelonLevel = adInfo.getEchelonLevel();
            requestParameter.indexInEchelon = adInfo.getIndexInEchelon();
            requestParameter.mWeight = adInfo.getWeight();
            requestParameter.sampleClassName = adInfo.getSampleClassName();
            requestParameter.mStarkAdType = getAdType();
            // Inverted on purpose: an offer AdInfo yields isOfferObj false, and a non-offer yields
            // true.
            requestParameter.isOfferObj = !adInfo.isOffer();
            requestParameter.clickTracking = adInfo.getClickTracking();
            requestParameter.impressionTacking = adInfo.getImpressionTracking();
            requestParameter.noFillingTacking = adInfo.getNoFillingTracking();
            requestParameter.isMuted = loadParams.muted;
            requestParameter.mNativeAdStyle = loadParams.style;

            // Fall back to UN_KNOW when no container type was requested
            if (requestParameter.mNativeAdContainerType == null) {
                requestParameter.mNativeAdContainerType = NativeAdOptions.NativeAdContainerType.UN_KNOW;
            }

            // Expiry time is looked up per sample class name from remote config.
            requestParameter.mEexpireTime = StarkRemoteConfig.getSourceExpriedTime(adInfo.getSampleClassName());
            return requestParameter;
        }

        @Override
        public AdCache<BaseStaticaAdsWrapper> getCache() {
            return StaticAdCache.getInstance();
        }

        public StarkAdType getAdType() {
            return StarkAdType.TYPE_NATIVE;
        }
    }

}
