/*
 * Loads the strategy for one ad position and unit on a background thread and reports it on the
 * main thread. The background step packs the response into an AdFailureInfo with a load error and
 * a fallback error, setting adData only for a successful response. The main-thread step calls
 * onSuccess when adData is present and onFailed otherwise. cancel only drops the listener, so a
 * fetch already running still finishes but reports to no one.
 */
package org.galvalor.stark.core.adapter;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.strategy.StrategyManager;
import org.galvalor.stark.core.strategy.model.StrategyResponse;

public class StrategyFetcher {
    private Context context;
    private StrategyManager strategyManager;
    private FetchCallback listener;
    /**
     * Set on the background thread when the fetch starts, and cleared on the main thread when its
     * result is handled or by cancel.
     */
    private boolean fetching;

    public StrategyFetcher(Context context) {
        this.context = context;
        strategyManager = StrategyManager.getInstance();
    }

    public void fetchStrategy(final String adPositionId, final String unitId) {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                return fetch();
            }

            // A throw or a null response leaves adData unset. A throw is reported as onFailed with
            // UPDATE_STRATEGY_FAIL; a null response as onFailed with a null fallbackError.
            public AdFailureInfo fetch() {
                AdFailureInfo info = new AdFailureInfo();
                fetching = true;
                try {
                    StrategyResponse response = strategyManager.loadStrategy(context, adPositionId, unitId);
                    if (response != null) {
                        if (response.isSuccess()) {
                            info.adData = response;
                            info.loadError = AdErrorCode.RESULT_0K;
                        } else {
                            info.loadError = AdErrorCode.UPDATE_STRATEGY_FAIL;
                        }
                        // fallbackError prefers the code carried in the response's strategyError
                        // and otherwise repeats loadError. Example: an unsuccessful response with
                        // no strategyError gives UPDATE_STRATEGY_FAIL for both.
                        if (response.strategyError == null) {
                            info.fallbackError = info.loadError;
                        } else {
                            info.fallbackError = response.strategyError.getErrorCode();
                        }
                    }
                } catch (Exception e) {
                    Log.w("StrategyFetcher", "loadStrategy failed", e);
                    info.fallbackError = AdErrorCode.UPDATE_STRATEGY_FAIL;
                }

                return info;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task task) {
                return onFetched(task);
            }

            public Boolean onFetched(Task<Object> task) {
                fetching = false;
                if (task != null) {
                    AdFailureInfo result = (AdFailureInfo) task.getResult();
                    if (result != null) {
                        if (result.adData != null) {
                            if (listener != null) {
                                listener.onSuccess(result);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(result.fallbackError);
                            }
                        }
                    } else {
                        // A null result is reported as UPDATE_STRATEGY_FAIL.
                        if (listener != null) {
                            listener.onFailed(AdErrorCode.UPDATE_STRATEGY_FAIL);
                        }
                    }
                }

                return false;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }

    public void setListener(FetchCallback listener) {
        this.listener = listener;
    }

    public boolean isFetching() {
        return fetching;
    }

    /**
     * Work in flight is not stopped; its result is dropped because the listener is null.
     */
    public void cancel() {
        fetching = false;
        listener = null;
    }

    public interface FetchCallback {
        void onSuccess(AdFailureInfo info);

        void onFailed(AdErrorCode errorCode);
    }
}
