/*
 * Drives one interstitial load from a request parameter. It reads the placement id from the
 * parameter's JSON class data, posts a main-thread timeout, reports the request and hands off to
 * the subclass through onStarkAdLoad. The subclass answers through succeed or fail. A success
 * either goes to the custom listener or, after a timeout or with no listener, goes into
 * AdCacheProvider under the ad position and placement id. The listener is cleared after its first
 * result, so later outcomes are cached, and the timedOut flag changes the codes in fill events.
 */
package org.galvalor.stark.core.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.cache.AdCacheProvider;
import org.galvalor.stark.core.bodensee.events.ClickEvent;
import org.galvalor.stark.core.bodensee.events.FillEvent;
import org.galvalor.stark.core.bodensee.events.ImpressionEvent;
import org.galvalor.stark.core.natives.IAdDataListener;
import org.galvalor.stark.core.tracking.url.TrackingUrlReporter;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.InterstitialEventListener;
import org.galvalor.stark.openapi.StarkAdType;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseStaticInterstitialAd<T> extends BaseInterstitialAd<InterstitialEventListener, InterstitialRequestParameter> implements IAdDataListener {

    // Set only by destroy; isValidAd treats a destroyed ad as unusable.
    private boolean destroyed;

    /**
     * The Context.
     */
    public Context mContext;

    /**
     * The Placement id.
     */
    public String mPlacementId;

    // Set by the timeout runnable and never reset; afterwards a success is cached instead of
    // delivered, and fill events report NETWORK_TIMEOUT.
    private boolean timedOut;
    // Bound to the main Looper, so the timeout runs on the main thread whatever thread load is
    // called on; every timeout helper clears all pending messages on this handler.
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Custom event interstitial listener custom event interstitial listener.
     */
    public CustomEventInterstitialListener mEventInterstitialListener;


    /**
     * Instantiates a new Base static interstitial ad.
     *
     * @param context                 the context
     * @param adParams                the ad params
     * @param eventInterstitialListener the custom event interstitial listener
     */
    public BaseStaticInterstitialAd(Context context, InterstitialRequestParameter adParams, CustomEventInterstitialListener eventInterstitialListener) {
        // Copies expiry, timestamp, session, weight and source tag from adParams into the BaseAd
        // fields, so adParams must not be null.
        mContext = context;
        mExpireTime = adParams.mEexpireTime;
        mTimestamp = adParams.mTimestamp;
        mBaseAdParameter = adParams;
        SessionId = mBaseAdParameter.mSessionId;
        sampleClassName = adParams.sampleClassName;
        mEventInterstitialListener = eventInterstitialListener;
        weight = mBaseAdParameter.mWeight;
        sourceTag = mBaseAdParameter.sourceTag;
    }

    // Reached through notifyAdDisplayed, so it runs once per ad: tracking URLs first, then an
    // ImpressionEvent tagged as interstitial.
    @Override
    public void recordImp() {
        //上报广告 impression
        reportImpression();

        //上报 Bodensee Impression 日志
        EventDispatcher.enqueue(
                mContext,
                new ImpressionEvent(mBaseAdParameter.getTrackKey())
                        .fillFromParameter(mBaseAdParameter, mAdId)
                        .setStyle(StarkAdType.TYPE_INTERSTITIAL)
        );
    }

    // Same two steps as recordImp, except that a null or empty mAdId is sent as an empty string
    // here.
    @Override
    public void recordClick() {
        //上报广告 click
        reportClick();

        //上报 Bodensee click 日志
        EventDispatcher.enqueue(
                mContext,
                new ClickEvent(mBaseAdParameter.getTrackKey())
                        .fillFromParameter(mBaseAdParameter, TextUtils.isEmpty(mAdId) ? "" : mAdId)
                        .setStyle(StarkAdType.TYPE_INTERSTITIAL)
        );
    }

    // release cancels any pending timeout, so onTimeout cannot fire on a destroyed ad, and then
    // runs the subclass cleanup.
    @Override
    public void destroy() {
        destroyed = true;
        release();
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean isValidAd() {
        // All three must hold: the subclass reports loaded, destroy was not called, and the load
        // time is inside the expiry window.
        return isAdLoaded() && !destroyed && !isExpired();
    }

    @Override
    public boolean isExpired() {
        long cur = System.currentTimeMillis();
        // Example with mTimestamp 1000 and mExpireTime 500: at 1400 it is not expired; at 1500 it
        // is not expired, since 500 > 500 is false; at 1600 it is expired; at 900, a time before
        // the load time, it also counts as expired.
        return cur < mTimestamp || cur - mTimestamp > mExpireTime;
    }


    private void release() {
        removeTimeoutCallbacks();
        onStarkAdDestroy();
    }

    /**
     * Gets placement id.
     *
     * @return the placement id
     */
    public String getPlacementID() {
        return mPlacementId;
    }

    // These getters fall back to an empty string when no request parameter is set.
    public String getAdPositionId() {
        return mBaseAdParameter != null ? mBaseAdParameter.mAdPositionId : "";
    }

    public String getUnitId() {
        return mBaseAdParameter != null ? mBaseAdParameter.mUnitId : "";
    }

    public String getOfferClass() {
        return mBaseAdParameter != null ? mBaseAdParameter.mClassName : "";
    }

    /**
     * Load.
     */
    public void load() {
        // Entry point of a load; the placement id and the timeout are set up here, not in the
        // constructor.
        startLoad3();
    }

    /**
     * Start load 3.
     */
    private void startLoad3() {

        // With the default parser, JSON that fails to parse or has no ad_pid yields an empty
        // string, which takes the failure branch.
        mPlacementId = onParseJsonParameter(mBaseAdParameter.mClassData);

        if (TextUtils.isEmpty(mPlacementId)) {
            // No timeout is posted on this branch; fail notifies the listener and logs a fill
            // count of 0 at once.
            fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
        } else {
            // The timeout is posted before onStarkAdLoad, so a subclass that calls succeed or fail
            // synchronously inside it still finds a pending timeout to cancel.
            onStarkAdReady();

            startTimeout();
            reportRequest();
            onStarkAdLoad();
        }

    }

    /**
     * On starkAd ready.
     */
    public void onStarkAdReady() {

    }


    /**
     * On starkAd load.
     */
    public abstract void onStarkAdLoad();

    /**
     * On starkAd error.
     *
     * @param errorCode the error code
     * @return the boolean
     */
    public abstract boolean onStarkAdError(AdErrorCode errorCode);

    /**
     * Set content ad.
     *
     * @param data the data
     */
    public abstract void setContentAd(T data);

    /**
     * On starkAd destroy.
     */
    public abstract void onStarkAdDestroy();

    /**
     * On starkAd succeed base static interstitial ad.
     *
     * @param data the data
     * @return the base static interstitial ad
     */
    public abstract BaseStaticInterstitialAd<T> onStarkAdSucceed(T data);

    /**
     * On starkAd style ad type.
     *
     * @return the ad type
     */
    public abstract StarkAdType onStarkAdStyle();

    /**
     * Handle succeed.
     *
     * @param data the data
     */
    private void handleSucceed(T data) {
        // Cancels the timeout first so onTimeout cannot run after a success.
        cancelTimeout();
        BaseStaticInterstitialAd<T> ad = null;
        // Restamps both timestamps with the fill time, so isExpired counts the window from the
        // fill, not from the request.
        mBaseAdParameter.mTimestamp = System.currentTimeMillis();
        mTimestamp = mBaseAdParameter.mTimestamp;
        ad = onStarkAdSucceed(data); //static ad
        logSucceedEvent(AdErrorCode.RESULT_0K);
        // 已超时或没有监听时放入缓存
        if (timedOut || mEventInterstitialListener == null) {
            cacheAd(ad);
        } else {
            if (mEventInterstitialListener != null) {
                // The listener is cleared after delivery, so it gets at most one result and any
                // later success is cached.
                mEventInterstitialListener.onAdLoaded(ad);
                mEventInterstitialListener = null;
            }
        }
    }

    /**
     * Handle failed.
     *
     * @param errorCode the error code
     */
    private void handleFailed(AdErrorCode errorCode) {
        // The subclass may handle the error itself: when onStarkAdError returns true, the listener
        // is kept and hears nothing.
        clearTimeout(errorCode);
        if (!onStarkAdError(errorCode)) {
            if (mEventInterstitialListener != null) {
                mEventInterstitialListener.onAdFailed(errorCode);
                // Clearing the listener sends a success that arrives after this failure, such as
                // after a timeout, into the cache.
                mEventInterstitialListener = null;
            }
        }
    }

    // Keyed by ad position id and the ad's own placement id, so the ad returned by
    // onStarkAdSucceed must not be null.
    private void cacheAd(BaseStaticInterstitialAd<T> ad) {
        BaseStaticaAdsWrapper wrapperAd = new BaseStaticaAdsWrapper();
        wrapperAd.setStaticInterstitialAd(ad);
        AdCacheProvider.getInstance().put(mBaseAdParameter.mAdPositionId, ad.getPlacementID(), wrapperAd);
    }

    /**
     * Clear timeout.
     *
     * @param errorCode the error code
     */
    private void clearTimeout(AdErrorCode errorCode) {
        handler.removeCallbacksAndMessages(null);
    }

    private void reportRequest() {
        reportLoad();
    }

    // Example: a success after a timeout sends NETWORK_TIMEOUT with RESULT_0K's code as originCode
    // and a fill count of 1; without a timeout it sends RESULT_0K with a null originCode.
    private void logSucceedEvent(AdErrorCode ercd) {
        String originCode = null;
        AdErrorCode toSend = ercd;
        if (timedOut) {
            originCode = ercd.code;
            toSend = AdErrorCode.NETWORK_TIMEOUT;
        }
        EventDispatcher.enqueue(mContext,
                new FillEvent(mBaseAdParameter.getTrackKey())
                        .fillFromParameter(mBaseAdParameter, toSend, originCode)
                        .setFillCount(1)
                        .setStyle(StarkAdType.TYPE_INTERSTITIAL));
    }

    private void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    // Same code substitution with a fill count of 0; only fail reaches it, so the timeout path
    // (onTimeout to handleFailed) enqueues no fill event by itself.
    private void logFailEvent(AdErrorCode ercd) {
        String originCode = null;
        AdErrorCode toSend = ercd;
        if (timedOut) {
            originCode = ercd.code;
            toSend = AdErrorCode.NETWORK_TIMEOUT;
        }
        EventDispatcher.enqueue(
                mContext,
                new FillEvent(mBaseAdParameter.getTrackKey())
                        .fillFromParameter(mBaseAdParameter, toSend, originCode)
                        .setFillCount(0)
                        .setStyle(StarkAdType.TYPE_INTERSTITIAL));
    }

    private void removeTimeoutCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    // Runs when neither succeed nor fail has cleared the handler within mTimeout; the flag is set
    // before handleFailed so that later events see it.
    private void onTimeout() {
        timedOut = true;
        handleFailed(AdErrorCode.NETWORK_TIMEOUT);
    }

    // Clears earlier messages before posting, so at most one timeout is pending; postDelayed reads
    // mTimeout as milliseconds.
    private void startTimeout() {
        long timeout = mBaseAdParameter.mTimeout;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, timeout);
    }

    /**
     * Fail.
     *
     * @param errorCode the error code
     */
    public void fail(AdErrorCode errorCode) {
        // handleFailed runs before the fill event is logged, and both read the same timedOut
        // value.
        handleFailed(errorCode);
        logFailEvent(errorCode);
    }

    /**
     * Succeed.
     *
     * @param data the data
     */
    public void succeed(T data) {
        handleSucceed(data);
    }

    /**
     * On parse json parameter.
     *
     * @param params the params
     * @return the string
     */
    @Override
    public String onParseJsonParameter(String params) {
        return parsePlacementId(params);
    }

    // Any exception from parsing is swallowed and gives an empty string, and optString also
    // returns an empty string when ad_pid is absent.
    private String parsePlacementId(String jsonStrings) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStrings);
        } catch (Exception e) {
            // 非法 JSON 时按空结果处理
        }

        if (jsonObject == null) {
            return "";
        }

        return jsonObject.optString("ad_pid");
    }

    /**
     * Report load.
     */
    private void reportLoad() {
        FillEvent.reportRequest(mBaseAdParameter);
    }

    /**
     * Report impression.
     */
    private void reportImpression() {
        // Only a non-empty impression list is reported; no request context or extra data is
        // passed.
        if (mBaseAdParameter.impressionTacking != null) {
            ArrayList<String> urls = (ArrayList<String>) mBaseAdParameter.impressionTacking;
            if (urls != null && !urls.isEmpty()) {
                TrackingUrlReporter.report(urls, mContext, null, TrackingUrlReporter.impressionTrackType());
            }
        }
    }

    /**
     * Report click.
     */
    private void reportClick() {
        if (mBaseAdParameter.clickTracking != null) {
            ArrayList<String> urls = (ArrayList<String>) mBaseAdParameter.clickTracking;
            if (urls != null && !urls.isEmpty()) {
                TrackingUrlReporter.report(urls, mContext, null, TrackingUrlReporter.clickTrackType());
            }
        }
    }

    /**
     * Gets singleton type.
     *
     * @return the singleton type
     */
    public Singleton.SingletonType getSingletonType() {
        return Singleton.getSingletonType(sampleClassName);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Unlike the getters, this needs mBaseAdParameter to be non-null.
        builder.append(mBaseAdParameter.toString())
                .append("\n getOfferClass = ").append(getOfferClass())
                .append("\n getAdPositionId = ").append(getAdPositionId())
                .append("\n getUnitId = ").append(getUnitId())
                .append("\n isExpired = ").append(isExpired())
                .append("\n getPlacementID = ").append(getPlacementID())
                .append("\n isDisplayed = ").append(isDisplayed())
                .append("\n isAdLoaded = ").append(isAdLoaded());

        return builder.toString();
    }
}
