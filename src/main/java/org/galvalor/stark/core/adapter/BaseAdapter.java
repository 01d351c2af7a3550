/*
 * Loads one ad position in two stages. load() first fetches the position's strategy through a
 * StrategyFetcher. On success, loadGroups builds AdLoadParams and passes the strategy's ad data to
 * the SerialAdLoaderWorker that the subclass creates; the subclass turns the loaded wrapper into
 * its public ad with createAd. The flag fetching and the worker's own state together make up
 * isLoading, which blocks overlapping loads. Each path that ends a load calls reportLoadResult
 * before telling the listener, so every outcome delivered through the callbacks also sends one
 * unit event.
 */
package org.galvalor.stark.core.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoaderWrapperListener;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.bodensee.EventsKey;
import org.galvalor.stark.core.bodensee.events.EventLog;
import org.galvalor.stark.core.bodensee.events.StrategyResultEvent;
import org.galvalor.stark.core.strategy.StrategyManager;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkSDK;

/**
 * Loading front of one ad position: fetches the position's strategy, then runs its groups through
 * the serial loader the subclass creates, and hands the result to the listener once.
 */
public abstract class BaseAdapter {
    protected Context context;
    protected String adPositionId;
    protected String unitId;
    protected AdOptions options;
    protected AdLoaderWrapperListener listener;

    /**
     * Kept so destroy can cancel a strategy fetch that is still running.
     */
    private StrategyFetcher fetcher;
    /**
     * True only between fetchStrategy and either fetch callback; it covers the stage before any
     * worker exists.
     */
    private boolean fetching;
    private SerialAdLoaderWorker loader;
    /**
     * Null until the strategy arrives, so reportLoadResult can tell a load that reached the worker
     * from one that ended earlier.
     */
    private AdLoadParams loadParams;
    /**
     * elapsedRealtime at the start of load(); both events measure their take time from this stamp.
     */
    private long loadStartTime;

    public BaseAdapter(Context context, String adPositionId, String unitId, AdOptions options) {
        this.context = context;
        this.adPositionId = adPositionId;
        this.unitId = unitId;
        this.options = options;
    }

    public abstract BaseWrapperAd createAd(BaseStaticaAdsWrapper adsWrapper);

    public abstract SerialAdLoaderWorker createLoader(Context context, AdOptions options, AdLoadParams loadParams);

    public abstract void applyOptions(AdLoadParams loadParams);

    public abstract StarkAdType getAdType();

    public void setAdListener(AdLoaderWrapperListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored while loading. Fails with STARK_SDK_NOT_INIT before StarkSDK.init.
     */
    public void load() {
        // One load at a time: a second call during the fetch or the worker run is dropped and
        // produces no callback.
        if (isLoading()) {
            return;
        }
        loadStartTime = SystemClock.elapsedRealtime();
        // Cleared so that an early failure does not report the previous load's session and request
        // fields.
        loadParams = null;
        if (!StarkSDK.isIsInitialized()) {
            reportLoadResult(AdErrorCode.STARK_SDK_NOT_INIT);
            if (listener != null) {
                listener.onAdFail(AdErrorCode.STARK_SDK_NOT_INIT);
            }
            return;
        }
        // Set before fetching so the fetcher can use the option's strategy for this position.
        StrategyManager.getInstance().setDefaultStrategy(adPositionId, options.getDefaultStrategy());
        fetching = true;
        fetcher = new StrategyFetcher(context);
        fetcher.setListener(new StrategyFetcher.FetchCallback() {
            @Override
            public void onSuccess(AdFailureInfo info) {
                fetching = false;
                reportStrategyResult(info);
                loadGroups(info);
            }

            @Override
            public void onFailed(AdErrorCode errorCode) {
                fetching = false;
                reportLoadResult(errorCode);
                if (listener != null) {
                    listener.onAdFail(errorCode);
                }
            }
        });
        fetcher.fetchStrategy(adPositionId, unitId);
    }

    private void loadGroups(AdFailureInfo info) {
        loadParams = new AdLoadParams();
        loadParams.adPositionId = adPositionId;
        loadParams.unitId = unitId;
        // A positive option overrides the remote config: getSourceTimeout() returning 0 takes
        // StarkRemoteConfig's value, while 5000 keeps 5000. The best waiting time follows the same
        // rule.
        loadParams.timeout = options.getSourceTimeout() > 0 ? options.getSourceTimeout()
                : StarkRemoteConfig.getSourceRequestTimeout(adPositionId);
        loadParams.bestWaitingTime = options.getBestWaitingTime() > 0 ? options.getBestWaitingTime()
                : StarkRemoteConfig.getBestWaitingTimeSecond(adPositionId);
        loadParams.muted = options.isMuted();
        // The subclass adjusts the params after the shared defaults are set and before the worker
        // is created from them.
        applyOptions(loadParams);

        loader = createLoader(context, options, loadParams);
        loader.setListener(new AdLoadListener2() {
            @Override
            public void onAdLoaded(BaseStaticaAdsWrapper adsWrapper) {
                handleLoadedAd(createAd(adsWrapper));
            }

            @Override
            public void onAdFailed(AdErrorCode errorCode) {
                reportLoadResult(errorCode);
                if (listener != null) {
                    listener.onAdFail(errorCode);
                }
            }
        });
        loader.load(info.adData);
    }

    /**
     * Protected so subclasses can step in before delivery; it reports success first, then hands
     * the ad to the listener, if one is still set.
     */
    protected void handleLoadedAd(BaseWrapperAd ad) {
        reportLoadResult(AdErrorCode.RESULT_0K);
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    private void reportStrategyResult(AdFailureInfo info) {
        StrategyResultEvent.ResultInfo resultInfo = new StrategyResultEvent.ResultInfo();
        // Measures only the strategy stage, because it runs when the fetch succeeds and before any
        // group loads.
        resultInfo.takeTime = SystemClock.elapsedRealtime() - loadStartTime;
        resultInfo.strategyType = info.adData.getStrategyId();
        resultInfo.resultCode = info.loadError.code;
        resultInfo.configResultCode = info.fallbackError.code;
        resultInfo.unitId = unitId;
        resultInfo.adPositionId = adPositionId;
        resultInfo.sessionId = info.adData.getSessionId();
        EventDispatcher.enqueue(context, new StrategyResultEvent().setResult(resultInfo));
    }

    /**
     * Sends the unit event: the outcome of the whole load of this position.
     */
    protected void reportLoadResult(AdErrorCode errorCode) {
        Bundle bundle = new Bundle();
        bundle.putString(EventsKey.EVENT_KEY_ADPOSITION_ID, adPositionId);
        bundle.putString(EventsKey.EVENT_KEY_UNIT_ID, unitId);
        bundle.putString(EventsKey.EVENT_KEY_RESULT_CODE, errorCode.code);
        // Take time of the whole load, from load() to this outcome.
        bundle.putLong(EventsKey.EVENT_KEY_TAKE, SystemClock.elapsedRealtime() - loadStartTime);
        bundle.putLong(EventsKey.EVENT_KEY_STARK_VERSION, StarkSDK.getSdkVersionCode());
        // Null when the SDK was not initialised or the strategy fetch failed, so those events
        // carry no session or request fields.
        if (loadParams != null) {
            bundle.putString(EventsKey.EVENT_KEY_SESSION_ID, loadParams.sessionId);
            bundle.putLong(EventsKey.EVENT_KEY_UNIT_REQUEST_TYPE, loadParams.requestType);
            bundle.putLong(EventsKey.EVENT_KEY_UNIT_REQUEST_NUM, loadParams.requestCount);
            bundle.putLong(EventsKey.EVENT_KEY_UNIT_BEST_WAITING, loadParams.bestWaitingTime);
            // Bundle holds the flags as 1 or 0 longs.
            bundle.putLong(EventsKey.EVENT_KEY_UNIT_PREPARE_ICON, loadParams.shouldPrepareIcon ? 1 : 0);
            bundle.putLong(EventsKey.EVENT_KEY_UNIT_PREPARE_BANNER, loadParams.shouldPrepareBanner ? 1 : 0);
        }
        EventDispatcher.enqueue(context, new EventLog(adPositionId, EventsKey.XBI_STARK_UNIT_FILL, bundle));
    }

    public boolean isLoading() {
        // The worker decides once fetching is over, so a load counts as running from the fetch
        // until the worker ends.
        return fetching || (loader != null && loader.isLoading3());
    }

    public void destroy() {
        fetching = false;
        if (fetcher != null) {
            fetcher.cancel();
        }
        if (loader != null) {
            loader.cancel();
        }
        // Late callbacks from the cancelled fetch or worker still send events, but the null checks
        // keep them from reaching the app.
        listener = null;
    }
}
