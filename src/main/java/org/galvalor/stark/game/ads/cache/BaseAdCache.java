/*
 * Keeps ready ad wrappers in lists keyed by strategy name, so callers can store loaded ads and
 * later take the best one for a strategy. enqueuedAd appends an ad, may first evict one older ad
 * from the same source, then sorts the list by weight, highest first, and sweeps invalid ads out
 * of every list. dequeueAd then takes from the front, which yields the heaviest valid ad. Validity
 * means loaded and not expired, and any invalid ad found along the way is destroyed before it is
 * dropped. Subclasses supply the per-strategy limits and counts by reading the shared map.
 */
package org.galvalor.stark.game.ads.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.logger.GameAlexLogger;

/**
 * BaseAdCache
 */
public abstract class BaseAdCache {
    private static final String TAG = "Stark.Game.BaseAdCache";
    private static final boolean DEBUG = false;


    /**
     * Maps a strategy name to its ads, and subclasses read it directly for their pool sizes. The
     * lists are plain ArrayLists, and this class changes them only inside its synchronized
     * methods.
     */
    public ConcurrentHashMap<String, ArrayList<GameBaseWrapperAd>> mAdsCacheMap;


    /**
     * Constructor.
     */
    protected BaseAdCache() {
        mAdsCacheMap = new ConcurrentHashMap<>();
    }


    /**
     * get the ads
     * @param strategyType
     */
    public synchronized GameBaseWrapperAd dequeueAd(StrategyType strategyType) {
        // strategyType must be non-null because its name is read at once; a strategy with no list
        // yields null.
        ArrayList<GameBaseWrapperAd> gameBaseWrapperAdList = mAdsCacheMap.get(strategyType.name);
        GameBaseWrapperAd wrapperAd = null;
        if(gameBaseWrapperAdList != null){
            // Takes from the front, where the heaviest ad sits after sorting. Null slots are
            // skipped and invalid ads are destroyed, so the loop ends at the first valid ad, or
            // with null once the list runs dry. Example: weights [9 expired, 6 valid, 4] return
            // the weight 6 ad and leave [4].
            while (!gameBaseWrapperAdList.isEmpty()){
                wrapperAd = gameBaseWrapperAdList.remove(0);
                if (wrapperAd == null) {
                    wrapperAd = null;
                    continue;
                }
                if (!isValidAd(wrapperAd)) {
                    wrapperAd.destroy();
                    wrapperAd = null;
                } else {
                    break;
                }
            }
        }
        // A list emptied here stays in the map until removeInvalidAd drops it during a later
        // enqueue.
        return wrapperAd;

    }


    /**
     * enqueuedAd
     * @param adType
     * @param strategyType
     * @param wrapperAd
     */
    public synchronized void enqueuedAd(AdType adType, StrategyType strategyType, GameBaseWrapperAd wrapperAd) {

        ArrayList<GameBaseWrapperAd> gameBaseWrapperAdList = mAdsCacheMap.get(strategyType.name);

        // The first ad for a strategy starts a new list; with one element there is nothing to
        // compare or sort.
        if(gameBaseWrapperAdList == null){
            gameBaseWrapperAdList = new ArrayList<GameBaseWrapperAd>();
            gameBaseWrapperAdList.add(wrapperAd);
            mAdsCacheMap.put(strategyType.name , gameBaseWrapperAdList);
        }else {
            // because  Singleton , only one
            compareSingleAdCost(adType, gameBaseWrapperAdList, wrapperAd);

            // The new ad is added whether or not an older entry was evicted, and the sort then
            // moves it to its weight position.
            gameBaseWrapperAdList.add(wrapperAd);

            sortCacheList(gameBaseWrapperAdList);
        }
    }


    /**
     * compareSingleAdCost
     * @param adType
     * @param AdsList
     * @param wrapperAd
     */
    private void compareSingleAdCost(AdType adType, ArrayList<GameBaseWrapperAd> AdsList, GameBaseWrapperAd wrapperAd) {
        // Evicts at most one cached ad from the same source as the new one, and ads with singleton
        // type NONE never evict. Invalid ads met before the first same-source match are destroyed
        // and removed on the way.
        String sourceTag = wrapperAd.getSourceTag();
        Singleton.SingletonType singletonType = wrapperAd.getSingletonType();
        if (Singleton.SingletonType.NONE == singletonType) {
            return;
        }

        if(AdsList == null || AdsList.size() <= 0){
            return;
        }

        Iterator<GameBaseWrapperAd> iterator = AdsList.iterator();
        while (iterator.hasNext()) {
            GameBaseWrapperAd singleWrapper = iterator.next();
            if (!isValidAd(singleWrapper)) {
                singleWrapper.destroy();
                iterator.remove();
                continue;
            }

            String mapSourceTag = singleWrapper.getSourceTag();
            if (!TextUtils.equals(mapSourceTag, sourceTag)) {
                continue;
            }
            boolean needReplace;
            // For SINGLETON the new ad wins ties, so weight 5 replaces a cached 5 but weight 3
            // leaves it. Other non-NONE types replace only an ad with the same placement id.
            if (singletonType == Singleton.SingletonType.SINGLETON) {
                needReplace = wrapperAd.getWeight() >= singleWrapper.getWeight();
            } else {
                needReplace = TextUtils.equals(singleWrapper.getPlacementId(), wrapperAd.getPlacementId());
            }

            if (needReplace) {
                singleWrapper.destroy();
                iterator.remove();
                GameAlexLogger.logAdCacheReplace(wrapperAd.getSourceTag(), adType, wrapperAd.getSingletonType());
            }
            // The scan stops at the first same-source entry, replaced or not, so later entries are
            // neither compared nor checked.
            return;

        }
    }


    /**
     * sortCacheList
     * @param adsList
     */
    private void sortCacheList(ArrayList<GameBaseWrapperAd> adsList) {

        // sort weight
        if (adsList.isEmpty() || adsList.size() <= 1) {
            // do nothing
        } else {
            // Descending by weight: weights [3, 8, 5] become [8, 5, 3], which puts the best ad at
            // the front for dequeueAd.
            Collections.sort(adsList, new Comparator<GameBaseWrapperAd>() {
                @Override
                public int compare(GameBaseWrapperAd ad1, GameBaseWrapperAd ad2) {
                    return ad2.getWeight() - ad1.getWeight();
                }
            });
        }

        // remove invalid ad
        removeInvalidAd();
    }


    /**
     * removeInvalidAd
     */
    private void removeInvalidAd() {

        // Sweeps every strategy list, not just the one just sorted, destroying invalid ads and
        // removing map entries whose list ends up empty. The ConcurrentHashMap entry iterator
        // supports remove, and the caller already holds the lock.
        Iterator<Map.Entry<String, ArrayList<GameBaseWrapperAd>>> iterator = mAdsCacheMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<GameBaseWrapperAd>> entry = iterator.next();
            ArrayList<GameBaseWrapperAd> AdList = entry.getValue();
            if (!AdList.isEmpty()) {
                Iterator<GameBaseWrapperAd> mapIterator = AdList.iterator();
                while (mapIterator.hasNext()) {
                    GameBaseWrapperAd wrapperAd = mapIterator.next();
                    if (!isValidAd(wrapperAd)) {
                        wrapperAd.destroy();
                        mapIterator.remove();
                    }
                }
            }
            if (AdList.isEmpty()) {
                iterator.remove();
            }
        }
    }


    /**
     * is valid.
     * @param wrapperAd
     * @return a {@link boolean}
     */
    public boolean isValidAd(GameBaseWrapperAd wrapperAd) {
        // Null, not-yet-loaded and expired wrappers all count as invalid.
        return wrapperAd != null && wrapperAd.isAdLoaded() && !wrapperAd.isExpired();
    }


    /**
     * @return list ad cache info
     */
    public synchronized ArrayList<SingleAdsInfo> getCachedAdsInfo() {
        ArrayList<SingleAdsInfo> adsInfos = new ArrayList<>();
        // A flat list of references drawn from all strategy lists. Invalid ads found below are
        // destroyed and removed from the cache lists as well.
        ArrayList<GameBaseWrapperAd> containAd = new ArrayList<>();

        Set<Map.Entry<String, ArrayList<GameBaseWrapperAd>>> entries = mAdsCacheMap.entrySet();
        for (Map.Entry<String, ArrayList<GameBaseWrapperAd>> entry : entries) {
            ArrayList<GameBaseWrapperAd> AdList = entry.getValue();
            if (!AdList.isEmpty()) {
                containAd.addAll(AdList);
            }
        }

        if (containAd == null || containAd.isEmpty()) {
            return adsInfos;
        }


        Iterator<GameBaseWrapperAd> iterator = containAd.iterator();
        while (iterator.hasNext()) {
            GameBaseWrapperAd wrapper = iterator.next();
            // An invalid ad is destroyed once and removed from every strategy list, so later reads
            // of the cache no longer find it.
            if (!isValidAd(wrapper)) {
                wrapper.destroy();
                iterator.remove();
                for (ArrayList<GameBaseWrapperAd> adList : mAdsCacheMap.values()) {
                    adList.remove(wrapper);
                }
                continue;
            }

            Singleton.SingletonType singleType = wrapper.getSingletonType();

            // Ads with singleton type NONE are left out; the result is never null and is empty
            // when nothing qualifies.
            if (singleType != Singleton.SingletonType.NONE) {
                SingleAdsInfo adsInfo = new SingleAdsInfo();
                adsInfo.sampleClassName = wrapper.getSampleClassName();
                adsInfo.cost = wrapper.getWeight();
                adsInfo.placementId = wrapper.getPlacementId();
                adsInfo.singletonType = singleType;
                adsInfos.add(adsInfo);
            }

        }

        return adsInfos;
    }


    /**
     * clear cache
     */
    public synchronized void clear() {
        // Drops all lists without calling destroy on the cached ads.
        mAdsCacheMap.clear();
    }


    /**
     * @param strategyType high/low/splash
     * @return high or low is enough cache
     */
    public abstract boolean isEnoughCache(StrategyType strategyType);


    /**
     * @return high pool size
     */
    public abstract int getHighPoolSize();

    /**
     * @return low pool size
     */
    public abstract int getLowPoolSize();


    /**
     * @return size
     */
    public abstract int getSize();


    /**
     * isCachedValidAds
     */
    public boolean isCachedValidAds() {
        // Relies on isEmpty, which looks only at list sizes and does not call isValidAd.
        return !isEmpty();

    }

    public boolean isEmpty() {
        // True when the map is empty or every list is empty, so an emptied list left behind by
        // dequeueAd counts as no ads.
        if (mAdsCacheMap.isEmpty()) {
            return true;
        }

        Iterator<Map.Entry<String, ArrayList<GameBaseWrapperAd>>> iterator = mAdsCacheMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<GameBaseWrapperAd>> entry = iterator.next();
            ArrayList<GameBaseWrapperAd> adsList = entry.getValue();
            if (!adsList.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
