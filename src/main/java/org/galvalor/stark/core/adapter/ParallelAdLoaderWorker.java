/*
 * Requests the sources of one strategy group in parallel and reports one result. load2 first tries
 * the cache, then collects candidates on a background thread. Back on the main thread it starts
 * them all through AdLoaderDispatcher, whose callbacks are re-posted to the main thread before
 * they touch this worker's state. Every loaded ad goes into the cache, and the reported ad is
 * taken from the cache, for instance when the first-weight candidate loads, when all requests have
 * answered, or when the best-waiting timer fires. Each report clears the listener, so a listener
 * hears at most one result.
 */
package org.galvalor.stark.core.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.core.cache.AdCache;
import org.galvalor.stark.core.dispatch.AdLoaderDispatcher;
import org.galvalor.stark.core.strategy.model.AdInfo;
import org.galvalor.stark.core.strategy.util.AdInfoUtils;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.core.wrapperads.CustomEventWrapperAdListener;

public abstract class ParallelAdLoaderWorker<AdOption extends AdOptions> extends BaseAdLoader {
    protected Context context;
    protected AdOption options;
    protected String unitId;
    protected String adPositionId;
    private AdLoadParams params;

    private AdLoadListener2 listener;
    //首个待请求广告的权重
    private int currentWeight;
    //最后一个混排广告的权重
    private int lastWeight;
    /**
     * Set while candidate requests are in flight and cleared by every path that ends a round.
     */
    private boolean loading;
    /**
     * True from scheduling a candidate collection until its result is handled on the main thread
     * or cancel runs; together with loading it blocks a second load2.
     */
    private boolean fetchPending;
    /**
     * Once set, late successes are still cached but nothing more is reported, and late failures
     * return at once.
     */
    private boolean finished;
    /**
     * Set by the best-waiting timer; after that, loaded ads only go into the cache.
     */
    private boolean timedOut;
    /**
     * Bumped by cancel; a collection result whose captured value no longer matches is dropped.
     */
    private int collectGeneration;
    /**
     * Weights of candidates that failed, kept sorted ascending by addWeight.
     */
    private List<Integer> weights = new ArrayList<>();
    /**
     * Requests not yet answered in the current round; created in onCandidatesReady and only
     * decremented by the result handlers.
     */
    private AtomicInteger pendingCount;
    private List<AdInfo> adInfos;
    private List<AdCandidate> candidates;
    /**
     * Request callbacks are re-posted through this handler, so their handling runs on the main
     * looper alongside the timeout handler and never at the same time as it.
     */
    private Handler mainHandler;
    private Handler timeoutHandler = new TimeoutHandler();

    public ParallelAdLoaderWorker(Context context, AdOption options, AdLoadParams params) {
        this.context = context;
        this.unitId = params.unitId;
        this.adPositionId = params.adPositionId;
        this.options = options;
        this.params = params;
        adInfos = new ArrayList<>(5);
        candidates = new ArrayList<>(5);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public abstract BaseAdParameter buildParameter(AdLoadParams params, AdInfo adInfo);

    /**
     * Re-sorting after every insert keeps the list ascending, which shouldSkip depends on;
     * duplicate weights are kept.
     */
    private void addWeight(Integer weight) {
        weights.add(weight);
        Collections.sort(weights);
    }

    private void prepare(List<AdInfo> adInfos) {
    }

    /**
     * Builds the subclass's request parameter for one candidate and starts it; the callbacks carry
     * the candidate so each result can be matched to its weight and session id.
     */
    private void loadCandidate(final AdCandidate candidate) {
        final AdLoadParams param = params;
        BaseAdParameter startParam = buildParameter(param, candidate.adInfo);
        // A subclass may leave the type unset, in which case the AdInfo's own type is used.
        if (startParam.mStarkAdType == null) {
            startParam.mStarkAdType = candidate.adInfo.getStarkAdType();
        }

        AdLoaderDispatcher.loadAd(context, startParam, new CustomEventWrapperAdListener() {

            @Override
            public void onAdLoaded(final BaseStaticaAdsWrapper baseStaticaAdsWrapper) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ParallelAdLoaderWorker.this.onCandidateLoaded(candidate, baseStaticaAdsWrapper);
                    }
                });
            }

            @Override
            public void onAdFailed(final AdErrorCode adErrorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ParallelAdLoaderWorker.this.onCandidateFailed(candidate, adErrorCode);
                    }
                });
            }

        });
    }

    /**
     * A failure records the candidate's weight, then checks whether the cache already holds an ad
     * above currentWeight. Only when no request is left and the cache check found nothing does the
     * round finish, reporting a cached ad or NETWORK_NO_FILL. Example: with three requests, the
     * first two failures leave count at 2 and 1; the third leaves 0 and calls finishLoad if
     * tryLoadCache returned false.
     */
    private void onCandidateFailed(AdCandidate candidate, AdErrorCode errorCode) {
        int count = pendingCount.decrementAndGet();
        if (finished) {
            return;
        }
        addWeight(candidate.weight);
        boolean load = tryLoadCache();
        if (count > 0 || load) {
            return;
        }
        finishLoad();
    }

    /**
     * The ad is cached under the candidate's session id before any check, so results that arrive
     * after a finish, cancel or timeout are kept for a later load.
     */
    private void onCandidateLoaded(AdCandidate candidate, BaseStaticaAdsWrapper baseAd) {
        int count = pendingCount.decrementAndGet();
        AdCache<BaseStaticaAdsWrapper> adCache = getCache();
        adCache.put(adPositionId, candidate.sessionId, baseAd);
        if (finished || timedOut) {
            return;
        }
        // This was the last outstanding request, so the best ad now in the cache is reported.
        if (count <= 0) {
            finishWithCache();
            return;
        }

        // A candidate other than the first-weight one ends the round only when shouldSkip is true
        // or when tryLoadCache finds an ad through pollAboveWeight(currentWeight).
        if (candidate.weight != currentWeight && !shouldSkip(candidate)) {
            tryLoadCache();
            return;
        }
        //已经是后续的广告被加载完成则直接取缓存广告返回
        loading = false;
        finished = true;
        timeoutHandler.removeCallbacksAndMessages(null);
        if (listener == null) {
            return;
        }
        BaseStaticaAdsWrapper cacheAd = adCache.take(adPositionId);
        if (null != cacheAd && listener != null) {
            listener.onAdLoaded(cacheAd);
            listener = null;
        }
    }

    /**
     * Because weights is sorted ascending, the loop stops at index 0 whenever the smallest failed
     * weight is at most the candidate's, so weightIndex is only ever 0 or -1. Example: with
     * weights [3, 8] and a candidate weight of 5, the index is 0, and the result is true only if
     * this candidate is first in candidates. With no failures yet, the result is false.
     */
    private boolean shouldSkip(AdCandidate candidate) {
        int weightIndex = -1;
        int size = weights.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Integer integer = weights.get(i);
                if (integer <= candidate.weight) {
                    weightIndex = i;
                    break;
                }
            }
            if (weightIndex == -1) {
                return false;
            } else if (candidates.indexOf(candidate) == weightIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when it ended the round with an ad from pollAboveWeight(currentWeight); callers
     * treat false as meaning the round goes on.
     */
    private boolean tryLoadCache() {
        AdCache<BaseStaticaAdsWrapper> adCache = getCache();
        BaseStaticaAdsWrapper block = adCache.pollAboveWeight(adPositionId, currentWeight);
        if (block == null) {
            return false;
        }

        loading = false;
        finished = true;
        timeoutHandler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onAdLoaded(block);
            listener = null;
        } else {
            adCache.put(adPositionId, block.getPlacementId(), block);
        }

        return true;
    }

    private void finishLoad() {
        finishWithCache();
    }

    /**
     * Shared end of a round for the last response and for the timeout. Flags and timer are reset
     * even when there is no listener, and NETWORK_NO_FILL is reported when the cache has nothing
     * for this position.
     */
    private void finishWithCache() {
        loading = false;
        finished = true;
        timeoutHandler.removeCallbacksAndMessages(null);
        if (listener == null) {
            return;
        }

        AdCache<BaseStaticaAdsWrapper> adCache = getCache();
        BaseStaticaAdsWrapper cacheAd = adCache.take(adPositionId);
        if (null == cacheAd) {
            if (listener != null) {
                listener.onAdFailed(AdErrorCode.NETWORK_NO_FILL);
                listener = null;
            }
        } else {
            if (listener != null) {
                listener.onAdLoaded(cacheAd);
                listener = null;
            }
        }
    }

    /**
     * Runs on the main thread with the collected list; a null list is treated as empty.
     */
    private void onCandidatesReady(List<AdCandidate> candidates) {
        this.candidates.clear();
        if (null != candidates) {
            this.candidates.addAll(candidates);
        }
        // Empty means collection kept no source, because of a cached weight or a type match. An ad
        // above lastWeight is reported if the cache has one, otherwise ALREADY_CACHE_AD_TYPE.
        if (this.candidates.isEmpty()) {
            BaseStaticaAdsWrapper cacheAd = getCache().takeAboveWeight(adPositionId, lastWeight);
            finished = true;
            if (null != cacheAd) {
                if (listener != null) {
                    listener.onAdLoaded(cacheAd);
                    listener = null;
                }
            } else {
                if (listener != null) {
                    listener.onAdFailed(AdErrorCode.ALREADY_CACHE_AD_TYPE);
                    listener = null;
                }
            }

            return;
        }

        int count = this.candidates.size();
        // One count per list entry; the counters end the round only after every request has
        // answered.
        pendingCount = new AtomicInteger(count);
        // The first candidate's weight becomes the threshold for tryLoadCache and for the
        // first-weight check in onCandidateLoaded.
        currentWeight = this.candidates.get(0).adInfo.getWeight();
        long timeout = params.bestWaitingTime;
        // requestType comes from the serial worker. A timer runs for 1 or 2 but not for 0, so with
        // 0 the round lasts until a request result ends it.
        if (params.requestType > 0) {
            timeoutHandler.sendEmptyMessageDelayed(0, timeout);
        }
        loading = true;
        for (int i = 0; i < count; i++) {
            AdCandidate candidate = this.candidates.get(i);
            if (null == candidate) {
                continue;
            }

            this.loadCandidate(candidate);
        }
    }

    /**
     * 基于AdInfo列表构建AdCandidate列表
     * 过滤已经缓存的AdInfo，添加单例/同ID单例合法性检验的AdInfo
     */
    private void collectCandidates(final List<AdInfo> finalInfos) {
        // The generation is captured now and compared on the main thread, so a cancel between the
        // two drops the result.
        final int generation = collectGeneration;

        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                return collect();
            }

            public List<AdCandidate> collect() {
                List<AdCandidate> candidates = new ArrayList<>();
                List<SingleAdsInfo> mergeAds = mergeAdInfos();
                int size = finalInfos.size();
                HashMap<String, AdInfo> unitIds = new HashMap<>();
                int weight;
                String unitId;
                for (int index = 0; index < size; index++) {
                    AdInfo adInfo = finalInfos.get(index);
                    unitId = adInfo.getPlacementId();
                    weight = adInfo.getWeight();
                    // Stops at the first source whose weight already has a valid cached ad, so
                    // that source and every source after it are left out.
                    if (getCache().hasValidAd(adPositionId, weight)) {
                        break;
                    }

                    // Sources matching an ad type already cached for this position, or listed in
                    // the game options, are skipped.
                    if (AdInfoUtils.matches(mergeAds, adInfo)) {
                        continue;
                    }

                    Singleton.SingletonType singletonType = Singleton.getSingletonType(adInfo.getSampleClassName());
                    String networkSource = adInfo.getSampleClassName();
                    // For SINGLETON networks, only the first source per sample class name becomes
                    // a candidate.
                    if (singletonType == Singleton.SingletonType.SINGLETON) {
                        if (!unitIds.containsKey(networkSource)) {
                            AdCandidate candidate = new AdCandidate();
                            candidate.adInfo = adInfo;
                            candidate.weight = weight;
                            candidate.sessionId = unitId;
                            candidates.add(candidate);
                            unitIds.put(networkSource, adInfo);
                        }
                    } else if (singletonType == Singleton.SingletonType.SINGLETON_SAME_PID) {
                        // For SINGLETON_SAME_PID, the source is added unless both its network and
                        // its placement id were already seen.
                        if (!unitIds.containsKey(networkSource) || !unitIds.containsKey(unitId)) {
                            AdCandidate candidate = new AdCandidate();
                            candidate.adInfo = adInfo;
                            candidate.weight = weight;
                            candidate.sessionId = unitId;
                            candidates.add(candidate);
                            unitIds.put(networkSource, adInfo);
                            unitIds.put(unitId, adInfo);
                        }
                    } else {
                        AdCandidate candidate = new AdCandidate();
                        candidate.adInfo = adInfo;
                        candidate.weight = weight;
                        candidate.sessionId = unitId;
                        candidates.add(candidate);
                    }
                }
                unitIds.clear();

                return candidates;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task task) {
                return onCollected(task);
            }

            public Boolean onCollected(Task<Object> task) {
                // A result from a collection started before cancel belongs to no current load.
                if (generation != collectGeneration) {
                    return true;
                }
                // Cleared before the finished check so that a load which already ended is not left
                // marked as pending.
                fetchPending = false;
                if (finished) {
                    return true;
                }

                List<AdCandidate> candidates = null;
                if (task != null) {
                    candidates = (List<AdCandidate>) task.getResult();
                }
                onCandidatesReady(candidates);
                return true;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
        // When load2 runs on the main thread, the continuation cannot run before this line, since
        // it is also posted to the main thread.
        fetchPending = true;
    }

    /**
     * Entry point for one group. A cached ad above the first weight is reported right away;
     * otherwise candidate collection starts. A null or empty list reports
     * NETWORK_INVALID_PARAMETER.
     */
    public void load2(List<AdInfo> adInfos) {
        prepare(adInfos);
        // A repeat call during a round is ignored; the running round reports to whatever listener
        // is set at that time.
        if (isLoading2()) {
            Log.d("Stark.AbstractParallelAdLoderWorker", "isLoading, load() just called for once");
            return;
        }

        if (adInfos != null && !adInfos.isEmpty()) {
            finished = false;
            timedOut = false;
            this.adInfos.clear();
            this.adInfos.addAll(adInfos);
            int size = this.adInfos.size();
            // The first entry's weight sets currentWeight, and the last entry's weight sets
            // lastWeight for the empty-candidates fallback.
            currentWeight = this.adInfos.get(0).getWeight();
            lastWeight = this.adInfos.get(size - 1).getWeight();
            AdCache<BaseStaticaAdsWrapper> cache = getCache();
            BaseStaticaAdsWrapper block = cache.takeAboveWeight(adPositionId, currentWeight);
            if (block != null) {
                finished = true;
                if (null != listener) {
                    listener.onAdLoaded(block);
                    listener = null;
                }
            } else {
                // A copy goes to the background collection so a later clear of adInfos cannot
                // change the list it iterates.
                collectCandidates(new ArrayList<>(this.adInfos));
            }
            return;
        }

        if (listener != null) {
            listener.onAdFailed(AdErrorCode.NETWORK_INVALID_PARAMETER);
            listener = null;
        }
    }

    public void setListener(AdLoadListener2 listener) {
        this.listener = listener;
    }

    /**
     * A round that ended from the cache inside load2 never sets either flag.
     */
    public boolean isLoading2() {
        return loading || fetchPending;
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Requests already sent are not stopped. Their callbacks still cache loaded ads, but
        // finished and the null listener keep them from reporting.
        collectGeneration++;
        fetchPending = false;
        loading = false;
        finished = true;
        weights.clear();
        listener = null;
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Called from the background collection; combines the ad types already valid in the cache with
     * the game cache types from the options.
     */
    private List<SingleAdsInfo> mergeAdInfos() {
        AdCache<BaseStaticaAdsWrapper> adCache = getCache();
        List<SingleAdsInfo> cacheList = AdInfoUtils.toSingleAdsInfos(adCache.getValidAds(adPositionId));
        List<SingleAdsInfo> gameList = options.getGameAdCacheType();
        List<SingleAdsInfo> total = new ArrayList<>();
        if (cacheList != null && !cacheList.isEmpty()) {
            total.addAll(cacheList);
        }
        if (gameList != null && !gameList.isEmpty()) {
            total.addAll(gameList);
        }
        return total;
    }

    public abstract AdCache<BaseStaticaAdsWrapper> getCache();

    /**
     * Main-looper handler whose only message is the best-waiting timeout.
     */
    class TimeoutHandler extends Handler {
        public TimeoutHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // After this, successful responses skip all reporting and only fill the cache.
            timedOut = true;
            finishWithCache();
        }
    }
}
