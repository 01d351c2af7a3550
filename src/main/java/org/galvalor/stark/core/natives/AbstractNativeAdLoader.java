/*
 * Runs one native ad load. The placement id is parsed from the request's JSON class data, a
 * timeout is posted on a handler, the request is reported and onStarkAdLoad hands off to the
 * subclass, which answers through succeed or fail. A success builds the ad through
 * onStarkAdSucceed, stamps it with the placement id and content, may add it to AdMemoryCache and
 * NativeAdCache2, and logs a fill event. It then caches the ad in StaticAdCache when the load
 * timed out or has no listener, and delivers it to the listener if one is set. The listener is
 * cleared after each result.
 */
package org.galvalor.stark.core.natives;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.bodensee.events.FillEvent;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.bodensee.NativeAdCache2;
import org.galvalor.stark.core.cache.StaticAdCache;
import org.galvalor.stark.core.memory.AdMemoryCache;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.StarkAdType;

public abstract class AbstractNativeAdLoader<T> implements IAdDataListener {

    public static final String TAG = "Stark.AbstractNativeAdLoader";

    /**
     * A compile-time false, so every logging branch and the build-check throw are skipped.
     */
    private static final boolean DEBUG = false;

    public static final Companion Companion = new Companion();

    private Context context;
    private CustomEventNativeListener listener;
    private NativeRequestParameter requestParameter;
    private String placementId;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper; that
     * thread must have one, and the timeout runs on it.
     */
    private Handler handler;
    private boolean timedOut;

    public AbstractNativeAdLoader(Context mContext, NativeRequestParameter mLoadAdBase, CustomEventNativeListener customEventNativeListener) {
        super();
        context = mContext;
        requestParameter = mLoadAdBase;
        listener = customEventNativeListener;
        handler = new Handler();
    }

    public abstract void onStarkAdLoad();

    public abstract BaseStaticNativeAd<T> onStarkAdSucceed(T content);

    public abstract boolean onStarkAdError(AdErrorCode errorCode);

    public abstract void onStarkAdDestroy();

    public abstract StarkAdType onStarkAdStyle();

    @Override
    public String onParseJsonParameter(String classData) throws JSONException {
        return parsePlacementId(classData);
    }

    public void onStarkAdReady() {
        if (DEBUG) {
            Log.d(TAG, "原生广告请求日志：  广告源: " + requestParameter.sampleClassName
                    + " ; 超时时间 ： " + requestParameter.mTimeout
                    + " ; 权重： " + requestParameter.mWeight
                    + " ;  AdPositionId : " + requestParameter.mAdPositionId
                    + " ; PlacementId" + requestParameter.getPlacementId()
                    + " ; SessionId : " + requestParameter.mSessionId
            );
        }
    }


    private String parsePlacementId(String jsonString) throws JSONException {
        String placementId = "";
        // An empty string, null or the literal text "null" yields an empty id without parsing.
        if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
            final JSONObject jsonObject = new JSONObject(jsonString);
            placementId = jsonObject.optString("ad_pid");
        }
        return placementId;
    }

    private void startLoad2() throws JSONException {
        placementId = onParseJsonParameter(requestParameter.mClassData);
        // A null or empty id fails at once without posting a timeout.
        if (placementId == null || placementId.length() == 0) {
            fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
            if (DEBUG) {
                Log.d(TAG, "PlacementId 为 NULL");
            }
        } else {
            // The timeout is posted before onStarkAdLoad, so a synchronous succeed or fail from
            // the subclass still cancels it.
            onStarkAdReady();
            startTimeout();

            reportRequest();
            onStarkAdLoad();
        }
    }

    public final void load() throws JSONException {
        startLoad2();
    }

    /**
     * Cancels the pending timeout, then runs the subclass cleanup; no destroyed state is kept
     * here.
     */
    public final void destroy() {
        release();
    }

    /**
     * Only requests of type TYPE_NATIVE go into NativeAdCache2; the fill event's style comes from
     * the ad's banner flag, and after a timeout the code becomes NETWORK_TIMEOUT with the real
     * code as originCode.
     */
    private void logSourceSucceedEvent(int fillrate, AdErrorCode errorCode, final BaseStaticNativeAd<T> newNativeAd) {
        if (DEBUG) {
            Log.d("AnalyzeLog ", "logSourceSucceedEvent");
        }
        String originCode = null;
        AdErrorCode toSend = errorCode;
        if (timedOut) {
            originCode = errorCode.code;
            toSend = AdErrorCode.NETWORK_TIMEOUT;
        }
        if(requestParameter.mStarkAdType == StarkAdType.TYPE_NATIVE) {
            NativeAdCache2.cacheAd(newNativeAd);
        }

        EventDispatcher.enqueue(context, new FillEvent(requestParameter.getTrackKey())
                .fillFromAd(newNativeAd, requestParameter, toSend, originCode)
                .setFillCount(fillrate)
                .setStyle(newNativeAd.isBanner() ? StarkAdType.TYPE_BANNER_300X250 : StarkAdType.TYPE_NATIVE)
        );
    }


    private void handleSucceed(T content) {
        // Any Throwable, including a checked one from a subclass hook, is rethrown unchecked
        // through sneakyThrow, since this method declares no exceptions.
        try {
        cancelTimeout();
        long timestamp = System.currentTimeMillis();
        requestParameter.mTimestamp = timestamp;
        BaseStaticNativeAd<T> newNativeAd = onStarkAdSucceed(content);
        if (newNativeAd != null) {
            newNativeAd.setPlacementId(placementId);
            newNativeAd.setContentNative(content);
            // AdMemoryCache takes only native ads that carry a non-empty offer resource id.
            if (newNativeAd.isNative() && !TextUtils.isEmpty(newNativeAd.getOfferResourceId())) {
                cacheNativeAd(newNativeAd);
            }

            if (!newNativeAd.isCheckBuild()) {
                if (DEBUG) {
                    throw new Exception("\nAd parameter assignment is not Build");
                }
            }
            logSourceSucceedEvent(1, AdErrorCode.RESULT_0K, newNativeAd);
            // The cache and listener checks are separate: if a timeout left the listener set
            // because onStarkAdError returned true, the ad is both cached and delivered; otherwise
            // exactly one happens.
            if (timedOut || listener == null) {
                onCacheNativeAd(newNativeAd);
            }

            if (listener != null) {
                listener.onAdLoaded(newNativeAd);
            }
            // Cleared even when it was already null, so it gets at most one result.
            listener = null;
            if (DEBUG) {
                Log.d(TAG, "loadAdSucceed : SessionId : " + requestParameter.mSessionId);
                Log.d(TAG, "loadAdSucceed : baseStaticNativeAd.toString : " + newNativeAd.toString());
            }
        } else {
            // A null ad from the subclass is turned into a failure, which also logs a fill count
            // of 0.
            fail(AdErrorCode.NATIVE_AD_STATIC_ERROR);
        }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private void handleFailed(AdErrorCode errorCode) {
        clearTimeout(errorCode);

        // A true result from onStarkAdError means the subclass handles the error, and the listener
        // is left untouched.
        if (!onStarkAdError(errorCode)) {
            if (listener != null) {
                listener.onAdFailed(errorCode);
            }
            listener = null;
        }
    }

    private void release() {
        removeTimeoutCallbacks();
        onStarkAdDestroy();
    }

    private void cacheNativeAd(BaseStaticNativeAd<T> baseStaticNativeAd) {
        AdMemoryCache.add(baseStaticNativeAd);
    }

    public final void onCacheNativeAd(BaseStaticNativeAd<T> baseStaticNativeAd) {
        if (DEBUG) {
            Log.d(TAG, "add NativeAd to Cache");
        }
        BaseStaticaAdsWrapper wrapper = new BaseStaticaAdsWrapper();
        wrapper.setStaticNativeAd(baseStaticNativeAd);
        // Keyed by ad position id and the ad's placement id, which handleSucceed sets before
        // calling this.
        StaticAdCache.getInstance().put(requestParameter.mAdPositionId, baseStaticNativeAd.getPlacementId(), wrapper);
    }

    private void clearTimeout(AdErrorCode errorCode) {
        handler.removeCallbacksAndMessages(null);
        if (DEBUG) {
            Log.d(TAG, "loadAdFail : SessionId : " + requestParameter.mSessionId
                    + " AdErrorCode code: " + errorCode.code
                    + " AdErrorCode message : " + errorCode.message);
        }
    }

    private void reportRequest() {
        reportLoad();
    }

    private void logSourceFailEvent(final AdErrorCode errorCode) {
        String originCode = null;
        AdErrorCode toSend = errorCode;
        if (timedOut) {
            originCode = errorCode.code;
            toSend = AdErrorCode.NETWORK_TIMEOUT;
        }
        if (DEBUG) {
            Log.d("AnalyzeLog ", "logSourceFailEvent");
        }
        // The style comes from the request's ad type, whereas the success event uses the ad's
        // banner flag.
        EventDispatcher.enqueue(context, new FillEvent(requestParameter.getTrackKey())
                .fillFromParameter(requestParameter, toSend, originCode)
                .setFillCount(0)
                .setStyle(requestParameter.mStarkAdType)
        );
    }

    private void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
        if (DEBUG) {
            Log.d(TAG, "internalLoadSucceed");
        }
    }

    private void removeTimeoutCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The flag is set before handleFailed, so a success arriving later is cached and logged with
     * NETWORK_TIMEOUT.
     */
    private void onTimeout() {
        timedOut = true;
        if (DEBUG) {
            Log.d(TAG, "onTimeout : SessionId : " + requestParameter.mSessionId);
        }
        handleFailed(AdErrorCode.NETWORK_TIMEOUT);
    }

    private void startTimeout() {
        if (DEBUG) {
            Log.d(TAG, "start Waiting Timeout: SessionId : " + requestParameter.mSessionId);
        }
        // Clears earlier messages so only one timeout is pending; the delay is mTimeout in
        // milliseconds.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                onTimeout();
            }
        }, requestParameter.mTimeout);
    }

    private void reportLoad() {
        FillEvent.reportRequest(requestParameter);
    }


    /**
     * Reports to the listener before logging the fill event; both read the same timedOut value.
     */
    public final void fail(AdErrorCode errorCode) {
        handleFailed(errorCode);
        logSourceFailEvent(errorCode);
    }

    public final void succeed(T content) {
        handleSucceed(content);
    }


    public final Context getMContext() {
        return context;
    }

    public final void setMContext(Context context) {
        this.context = context;
    }

    public final NativeRequestParameter getMLoadAdBase() {
        return requestParameter;
    }

    public final void setMLoadAdBase(NativeRequestParameter mLoadAdBase) {
        this.requestParameter = mLoadAdBase;
    }

    public final CustomEventNativeListener getMCustomEventNativeListener() {
        return listener;
    }

    /**
     * Setting a listener again after a result has cleared it makes the next succeed or fail go to
     * it instead of only to the cache.
     */
    public final void setMCustomEventNativeListener(CustomEventNativeListener mCustomEventNativeListener) {
        this.listener = mCustomEventNativeListener;
    }


    public final String getPlacementId() {
        return placementId;
    }

    public final void setPlacementId(final String placementId) {
        this.placementId = placementId;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The unchecked cast to E lets a checked Throwable escape without a throws clause; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t), and the
        // method never returns normally.
        throw (E) thrown;
    }


    /**
     * Exposes the DEBUG constant through a static instance with a private constructor.
     */
    public static final class Companion {
        private Companion() {
        }

        public final boolean getDEBUG() {
            return DEBUG;
        }
    }

}
