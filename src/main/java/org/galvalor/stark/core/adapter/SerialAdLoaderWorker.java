/*
 * Runs the groups of a strategy response one after another, each through a fresh parallel worker,
 * until one group yields an ad. load copies the response ids into the shared params, picks a
 * requestType from the group sizes, and starts group 0. A group failure cancels that worker and
 * moves to the next group, and only the last group's error code reaches the listener. The same
 * params object is handed to every worker, so the level and requestType set here are what
 * buildParameter and the timeout check read.
 */
package org.galvalor.stark.core.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.strategy.model.AdInfo;
import org.galvalor.stark.core.strategy.model.StrategyResponse;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

public abstract class SerialAdLoaderWorker<AdOption extends AdOptions> extends BaseAdLoader {
    protected Context context;
    protected AdOption options;
    protected String unitId;
    protected String adPositionId;
    private AdLoadParams params;

    private boolean loading;
    private List<List<AdInfo>> adInfoGroups;
    /**
     * Position of the group now loading; within one load it only grows.
     */
    private int index;
    private ParallelAdLoaderWorker currentWorker;
    private AdLoadListener2 listener;

    public SerialAdLoaderWorker(Context context, AdOption options, AdLoadParams params) {
        this.context = context;
        this.unitId = params.unitId;
        this.adPositionId = params.adPositionId;
        this.options = options;

        adInfoGroups = new ArrayList<>(5);
        this.params = params;
    }

    public abstract ParallelAdLoaderWorker createWorker(Context context, AdLoadParams params, AdOption options);

    private void loadGroup(int index) {
        List<AdInfo> list = adInfoGroups.get(index);
        if (adInfoGroups.size() > index) {
            // Levels are 1-based: group 0 loads with level 1.
            params.level = index + 1;
        } else {
            params.level = -1;
        }

        currentWorker = createWorker(context, params, options);

        // Success ends the whole run; the outer listener is cleared so it is called once.
        currentWorker.setListener(new AdLoadListener2() {
            @Override
            public void onAdLoaded(BaseStaticaAdsWrapper block) {
                loading = false;
                if (listener != null) {
                    listener.onAdLoaded(block);
                    listener = null;
                }
            }

            @Override
            public void onAdFailed(AdErrorCode errorCode) {
                SerialAdLoaderWorker.this.onWorkerFailed(errorCode);
            }
        });

        loading = true;
        currentWorker.load2(list);
    }

    /**
     * Cancelling the failed worker stops its timer and keeps its late callbacks from reporting
     * again.
     */
    private void onWorkerFailed(AdErrorCode errorCode) {
        if (currentWorker != null) {
            currentWorker.cancel();
        }
        index++;
        if (adInfoGroups.size() > index) {
            loadGroup(index);
        } else {
            loading = false;
            if (listener != null) {
                listener.onAdFailed(errorCode);
                listener = null;
            }
        }
    }

    public void load(StrategyResponse response) {
        if (isLoading3()) {
            return;
        }

        // A missing or empty group list reports NETWORK_INVALID_PARAMETER and leaves loading
        // false.
        if (response == null || response.getAdInfoGroups() == null || response.getAdInfoGroups().isEmpty()) {
            if (listener != null) {
                listener.onAdFailed(AdErrorCode.NETWORK_INVALID_PARAMETER);
                listener = null;
            }
            return;
        }

        params.sessionId = response.getSessionId();
        params.strategyId = response.getStrategyId();
        params.polarisStrategyId = response.getPolarisStrategyId();

        adInfoGroups.clear();
        adInfoGroups.addAll(response.getAdInfoGroups());
        index = 0;

        updateStrategyType();
        loadGroup(index);
    }

    /**
     * Example: one group gives 1, groups of sizes [1, 3] give 2, and groups of sizes [1, 1] give
     * 0, which starts no best-waiting timer in the parallel worker.
     */
    private void updateStrategyType() {
        if (adInfoGroups == null || adInfoGroups.isEmpty()) {
            return;
        }

        int size = adInfoGroups.size();
        if (size == 1) {
            params.requestType = 1;
        } else {
            boolean selected = false;
            for (int index = 0; index < size; index++) {
                List<AdInfo> infos = adInfoGroups.get(index);
                if (infos.size() > 1) {
                    params.requestType = 2;
                    selected = true;
                    break;
                }
            }
            if (!selected) {
                params.requestType = 0;
            }
        }
    }

    public void setListener(AdLoadListener2 listener) {
        this.listener = listener;
    }

    public boolean isLoading3() {
        return loading;
    }

    /**
     * Only the current worker is cancelled. Later groups never start, because its failure callback
     * no longer reaches onWorkerFailed.
     */
    public void cancel() {
        loading = false;
        listener = null;
        if (currentWorker != null) {
            currentWorker.cancel();
        }
    }
}
