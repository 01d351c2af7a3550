/*
 * Keeps a process-wide pool of loaded banner ads, ordered by descending weight. Loaders add ads
 * with enqueueBanneredAd, which re-sorts the list. Display code takes the head with
 * dequeueBannerAd, which destroys and drops ads that are impressed, destroyed or expired.
 * isEnoughCache compares the size against a pool size read from StarkAdCloudProp, and the mutating
 * methods synchronize on the instance.
 */
package org.galvalor.stark.game.ads.banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.openapi.NativeAd;

public class BannerAdCache {

    private static final String TAG = "Stark.Game.BannerAdCache";
    private static final boolean DEBUG = false;

    //"Banner广告池"队列
    private static volatile BannerAdCache INSTANCE;
    private List<NativeAd> mBannerAdCacheList = new ArrayList<>();
    /**
     * Read once in the constructor, so later cloud changes don't alter it. isEnoughCache is true
     * once the size reaches it (limit 2 with 2 ads gives true), and it is always true if the limit
     * is 0 or less.
     */
    private int MAX_CACHE_AD_COUNT;

    private BannerAdCache() {
        MAX_CACHE_AD_COUNT = StarkAdCloudProp.getInstance().getBannerCachePoolCount();
    }

    public static BannerAdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (BannerAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BannerAdCache();
                }
            }
        }
        return INSTANCE;
    }

    private boolean isValidAd(NativeAd ad) {
        // An ad is reusable only if it hasn't logged an impression and is neither destroyed nor
        // expired.
        return ad != null && !ad.isRecordedImpression() && !ad.isDestroyed() && !ad.isExpired();
    }

    private void sortCacheList() {
        if (mBannerAdCacheList.isEmpty() || mBannerAdCacheList.size() <= 1) {
            return;
        }

        // Sorts heaviest first. Collections.sort is stable, so ads of equal weight keep their
        // insertion order: weights 3,5,3 become 5, then the first 3, then the second.
        Collections.sort(mBannerAdCacheList, new Comparator<NativeAd>() {
            @Override
            public int compare(NativeAd o1, NativeAd o2) {
                return o2.getWeight() - o1.getWeight();
            }
        });
    }

    //=============================================================================================

    public synchronized void clear() {
        mBannerAdCacheList.clear();
    }

    /**
     * Pops from the head until it finds a valid ad, skipping null entries and destroying invalid
     * ones on the way. A single call may therefore drain the pool and return null.
     */
    public synchronized NativeAd dequeueBannerAd() {
        while (!mBannerAdCacheList.isEmpty()) {
            NativeAd bannerAd = mBannerAdCacheList.remove(0);
            if (bannerAd == null) {
                continue;
            }
            if (isValidAd(bannerAd)) {
                return bannerAd;
            }
            bannerAd.destroy();
        }
        return null;
    }


    public synchronized void enqueueBanneredAd(NativeAd bannerAd) {
        mBannerAdCacheList.add(bannerAd);
        sortCacheList();
    }

    public int getSize() {
        return mBannerAdCacheList.size();
    }

    /**
     * Only checks that the list is non-empty; validity is tested later, when an ad is dequeued.
     */
    public boolean isCachedValidAds() {
        return !isEmpty();
    }

    public boolean isEmpty() {
        return mBannerAdCacheList.isEmpty();
    }

    public boolean isEnoughCache() {
        return mBannerAdCacheList.size() >= MAX_CACHE_AD_COUNT;
    }

    public synchronized void removeInvalidAd() {
        if (mBannerAdCacheList.isEmpty()) {
            return;
        }
        Iterator<NativeAd> iterator = mBannerAdCacheList.iterator();
        while (iterator.hasNext()) {
            NativeAd nativeAd = iterator.next();
            if (!isValidAd(nativeAd)) {
                nativeAd.destroy();
                iterator.remove();
            }
        }
    }

}
