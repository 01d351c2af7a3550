/*
 * Drives one load of a reward ad from a network adapter. load parses the ad_pid placement id from
 * the class data, arms a main-thread timeout, reports the request and asks the subclass to fetch.
 * The subclass ends the load by calling succeed or fail. Both cancel the timer and report a fill
 * event; a success then either goes to the one-shot load listener or, after a timeout or with no
 * listener, into the shared cache. The timedOut and destroyed flags are shared across these paths,
 * and the expiry, validity and tracking methods serve the ad once it is shown.
 */
package org.galvalor.stark.core.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.bodensee.events.ClickEvent;
import org.galvalor.stark.core.bodensee.events.CloseEvent;
import org.galvalor.stark.core.bodensee.events.FillEvent;
import org.galvalor.stark.core.bodensee.events.ImpressionEvent;
import org.galvalor.stark.core.cache.CacheManager;
import org.galvalor.stark.core.natives.IAdDataListener;
import org.galvalor.stark.core.tracking.TrackingUtils;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public abstract class BaseStaticRewardAd<T> extends BaseRewardAd implements IAdDataListener {

    /**
     * Filled from the class data by startLoad4; it stays empty until load runs.
     */
    public String mPlacementId;

    public Context mContext;
    /**
     * Load-result listener. It hides the inherited field of the same name, so notifyRewarded in
     * the parent still reads the inherited one. It is set to null once a result is delivered, so
     * each load reports at most once.
     */
    public CustomEventRewardListener mEventListener;

    /**
     * 对象销毁
     */
    private boolean destroyed;

    /**
     * 是否已经加载超时
     */
    private boolean timedOut;

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread. Only that runnable
     * is posted here, which is why clearing all callbacks and messages cancels it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Copies expiry, timestamp, weight, class name, tag and session from the request so the ad can
     * be judged and cached on its own fields.
     */
    public BaseStaticRewardAd(Context context, RewardRequestParameter parameter, CustomEventRewardListener listener) {
        this.mContext = context;
        this.mBaseAdParameter = parameter;
        this.mEventListener = listener;

        this.mExpireTime = parameter.mEexpireTime;
        this.mTimestamp = parameter.mTimestamp;
        this.weight = parameter.mWeight;
        this.sampleClassName = parameter.sampleClassName;
        this.sourceTag = parameter.sourceTag;
        this.SessionId = parameter.mSessionId;
    }

    /**
     * 加载广告
     */
    public void load() {
        startLoad4();
    }

    @Override
    public String onParseJsonParameter(String classdata) {
        return this.parsePlacementId(classdata);
    }

    @Override
    public void notifyAdDismissed() {
        super.notifyAdDismissed();
        EventDispatcher.enqueue(mContext, new CloseEvent(mBaseAdParameter.getTrackKey())
                .fillFromParameter(mBaseAdParameter, mAdId)
                .setStyle(StarkAdType.TYPE_REWARD));
        StarkLifecycleManager.getInstance(mContext).removeLifecycleListener(getPlacementId());
    }

    /**
     * Returns "" for malformed JSON or a missing key; for example {"ad_pid":"123"} gives "123".
     */
    private String parsePlacementId(String jsonparams) {
        JSONObject mPlacementObject = null;
        try {
            mPlacementObject = new JSONObject(jsonparams);
        } catch (Exception e) {
        }
        if (null == mPlacementObject) {
            return "";
        }
        return mPlacementObject.optString("ad_pid");
    }

    /**
     * 开始加载广告
     */
    private void startLoad4() {
        // An empty result fails the load with NETWORK_INVALID_PARAMETER, and no timer is started.
        mPlacementId = this.onParseJsonParameter(mBaseAdParameter.mClassData);
        if (TextUtils.isEmpty(mPlacementId)) {
            fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
        } else {
            onStarkAdReady();
            // The timer is armed before onStarkAdLoad so that a result delivered synchronously
            // inside it still finds and cancels the timer; armed afterwards, it would fire a stale
            // timeout.
            scheduleTimeout();

            notifyLoadStart();
            onStarkAdLoad();
        }
    }

    /**
     * 加载广告失败的回调
     */
    public void fail(AdErrorCode errorCode) {
        // Notifies first, then tracks. trackFailure rewrites the code to NETWORK_TIMEOUT when the
        // timer has already fired.
        handleError(errorCode);
        trackFailure(errorCode);
    }

    /**
     * 加载成功的回调
     */
    public void succeed(T content) {
        handleSuccess(content);
    }

    public abstract StarkAdType onStarkAdStyle();

    /**
     * 加载广告，拿平台返回的数据
     */
    public abstract void onStarkAdLoad();

    /**
     * 参数解析成功、开始加载之前的回调
     */
    public void onStarkAdReady() {
    }

    /**
     * 设置广告对象
     */
    public abstract void setContentAd(T contentAd);

    public abstract BaseStaticRewardAd<T> onStarkAdSucceed(T contentAd);

    public abstract Boolean onStarkAdError(AdErrorCode errorCode);

    public abstract void onStarkAdDestroy();

    /**
     * 通知加载广告，只在加载广告的时候调用一次，用来记录请求次数
     */
    private void notifyLoadStart() {
        trackLoad();
    }

    /**
     * 加载广告成功的回调
     */
    private void handleSuccess(T contentAd) {
        // The load time becomes the start of the expiry window checked by isExpired.
        mBaseAdParameter.mTimestamp = System.currentTimeMillis();
        mTimestamp = mBaseAdParameter.mTimestamp;

        clearTimeout();

        BaseStaticRewardAd<T> saturnRewardAd = onStarkAdSucceed(contentAd);

        trackSuccess(AdErrorCode.RESULT_0K);

        // After a timeout the ad is cached rather than delivered, even if a listener is still set;
        // with no listener it is cached too.
        if (timedOut || null == mEventListener) {
            cacheAd(saturnRewardAd);
        } else {
            if (null != mEventListener) {
                mEventListener.onAdLoaded(saturnRewardAd);
                mEventListener = null;
            }
        }
    }

    /**
     * 加载广告失败的回调
     */
    private void handleError(AdErrorCode errorCode) {
        cancelTimeout(errorCode);
        // A true result from the subclass suppresses onAdFailed and leaves the listener set for a
        // later result.
        Boolean realToNotifyWithError = onStarkAdError(errorCode);
        if (!realToNotifyWithError && null != mEventListener) {
            mEventListener.onAdFailed(errorCode);
            mEventListener = null;
        }
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    /**
     * 外部调用destroy()方法
     */
    @Override
    public void destroy() {
        // The flag is set first so isValidAd reports false even while cleanup runs.
        this.destroyed = true;
        releaseResources();
        StarkLifecycleManager.getInstance(mContext).removeLifecycleListener(getPlacementId());
    }

    @Override
    public boolean isDestroyed() {
        return this.destroyed;
    }

    /**
     * 广告是否已经过期
     */
    @Override
    public boolean isExpired() {
        final long current = System.currentTimeMillis();
        // Expired when the clock reads earlier than the load time or when more than mExpireTime ms
        // have passed. With mTimestamp 1000 and mExpireTime 500, current 1600 and current 900 are
        // both expired, while 1400 is not.
        return current < mTimestamp || (current - mTimestamp > mExpireTime);
    }

    @Override
    public boolean isValidAd() {
        return isAdLoaded() && !destroyed && !isExpired();
    }

    /**
     * 销毁资源
     */
    private void releaseResources() {
        clearTimeoutOnDestroy();
        onStarkAdDestroy();
    }

    /**
     * 超时之后或没有监听者时加载成功，把对象缓存起来
     */
    private void cacheAd(BaseStaticRewardAd<T> saturnStaticInterstitialAd) {
        BaseStaticaAdsWrapper wrapperAd = new BaseStaticaAdsWrapper();
        wrapperAd.setStaticRewardA(saturnStaticInterstitialAd);
        // Cached under the ad position id and placement id, so a later lookup can reuse this ad.
        CacheManager.getInstance().put(mBaseAdParameter.mAdPositionId, mPlacementId, wrapperAd);
    }

    /**
     * 上报加载广告的失败
     */
    private void trackFailure(AdErrorCode errorCode) {
        String realErrorDocker = null;
        // After a timeout, the fill is reported as NETWORK_TIMEOUT, and the code actually received
        // is carried alongside it.
        if (timedOut) {
            realErrorDocker = errorCode.code;
            errorCode = AdErrorCode.NETWORK_TIMEOUT;
        }
        EventDispatcher.enqueue(mContext, new FillEvent(mBaseAdParameter.getTrackKey())
                .fillFromParameter(mBaseAdParameter, errorCode, realErrorDocker)
                .setFillCount(0)
                .setStyle(StarkAdType.TYPE_REWARD));
    }

    /**
     * 上报加载广告的成功
     */
    private void trackSuccess(AdErrorCode errorCode) {
        String realErrorDocker = null;
        if (timedOut) {
            realErrorDocker = errorCode.code;
            errorCode = AdErrorCode.NETWORK_TIMEOUT;
        }
        // Fill count 1 marks a filled request; trackFailure sends the same event with 0.
        EventDispatcher.enqueue(mContext, new FillEvent(mBaseAdParameter.getTrackKey())
                .fillFromParameter(mBaseAdParameter, errorCode, realErrorDocker)
                .setFillCount(1)
                .setStyle(StarkAdType.TYPE_REWARD));
    }

    private void clearTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 加载失败的时候取消超时定时器
     */
    private void cancelTimeout(AdErrorCode errorCode) {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 对象销毁的时候，取消超时定时器
     */
    private void clearTimeoutOnDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 加载超时的回调
     */
    private void onTimeout() {
        // Set before handleError so any later succeed or fail sees the timeout: succeed then
        // caches the ad, and both trackers report NETWORK_TIMEOUT.
        timedOut = true;
        handleError(AdErrorCode.NETWORK_TIMEOUT);
    }

    /**
     * 开启一个定时器，超时回调到主线程里面
     */
    private void scheduleTimeout() {
        long mTimeDelayed = mBaseAdParameter.mTimeout;
        // Removes any earlier timer, so a repeated load keeps a single pending timeout.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, mTimeDelayed);
    }

    /**
     * 请求广告，上报请求
     */
    private void trackLoad() {
        FillEvent.reportRequest(mBaseAdParameter);
    }

    /**
     * 展示上报
     */
    private void trackImpressions() {
        if (null == mBaseAdParameter.impressionTacking) {
            return;
        }
        // Null and empty lists send nothing.
        ArrayList<String> reportPaths = (ArrayList<String>) mBaseAdParameter.impressionTacking;

        if (reportPaths == null || reportPaths.isEmpty()) {
            return;
        }
        TrackingUtils.UrlReporter.send(reportPaths, mContext, null, TrackingUtils.UrlReporter.impressionType());
    }

    /**
     * 点击上报
     */
    private void trackClicks() {
        if (null == mBaseAdParameter.clickTracking) {
            return;
        }
        ArrayList<String> reportPaths = (ArrayList<String>) mBaseAdParameter.clickTracking;

        if (reportPaths == null || reportPaths.isEmpty()) {
            return;
        }
        TrackingUtils.UrlReporter.send(reportPaths, mContext, null, TrackingUtils.UrlReporter.clickType());
    }

    @Override
    public void recordImp() {
        trackImpressions();
        EventDispatcher.enqueue(mContext, new ImpressionEvent(mBaseAdParameter.getTrackKey())
                .fillFromParameter(mBaseAdParameter, mAdId)
                .setStyle(StarkAdType.TYPE_REWARD));
    }

    @Override
    public void recordClick() {
        trackClicks();
        EventDispatcher.enqueue(mContext, new ClickEvent(mBaseAdParameter.getTrackKey())
                .fillFromParameter(mBaseAdParameter, TextUtils.isEmpty(mAdId) ? "" : mAdId)
                .setStyle(StarkAdType.TYPE_REWARD));
    }

    public Singleton.SingletonType getSingletonType() {
        return Singleton.getSingletonType(sampleClassName);
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getAdPositionId() {
        // Each of these getters returns "" when no request parameter is set.
        return mBaseAdParameter != null ? mBaseAdParameter.mAdPositionId : "";
    }

    public String getUnitId() {
        return mBaseAdParameter != null ? mBaseAdParameter.mUnitId : "";
    }

    public String getOfferClass() {
        return mBaseAdParameter != null ? mBaseAdParameter.mClassName : "";
    }
}
