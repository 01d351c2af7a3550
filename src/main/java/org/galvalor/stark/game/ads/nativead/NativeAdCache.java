/*
 * Keeps loaded native ads in one process-wide list, sorted so the highest weight comes first. A
 * load adds an ad through enqueueNativedAd, and a show takes one through dequeueNativeAd. Unusable
 * ads are destroyed when they are dequeued or swept by removeInvalidAd. The pool target is read
 * from cloud config once and only feeds isEnoughCache, so enqueue never refuses an ad.
 */
package org.galvalor.stark.game.ads.nativead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.openapi.NativeAd;

public class NativeAdCache {
    private static final boolean DEBUG = false;
    private static final String TAG    = "Stark.Game.NativeAdCache";
    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly built
     * object.
     */
    private static volatile NativeAdCache INSTANCE;
    private List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Read once in the constructor, so later config changes have no effect on this instance.
     */
    private int MAX_CACHE_AD_COUNT;

    private NativeAdCache() {
        MAX_CACHE_AD_COUNT = StarkAdCloudProp.getInstance().getNativeCachePoolCount();
    }

    public static NativeAdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (NativeAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NativeAdCache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * An ad is usable only if it is non-null, not yet impressed, not destroyed and not expired.
     */
    private boolean isValidAd(NativeAd nativeAd){
        return nativeAd != null && !nativeAd.isRecordedImpression() && !nativeAd.isDestroyed()&&!nativeAd.isExpired();
    }

    private void sortCacheList(){
        if (!nativeAds.isEmpty()&&nativeAds.size()>1){
            Collections.sort(nativeAds, new Comparator<NativeAd>() {
                @Override
                public int compare(NativeAd o1, NativeAd o2) {
                    // Sorts descending: weights 3 and 7 give compare(3,7)=4, so 7 goes first, and
                    // equal weights keep insertion order because the sort is stable.
                    return o2.getWeight()-o1.getWeight();
                }
            });
        }
    }

    /**
     * 清除所有缓存广告
     */
    public synchronized void clear(){
        nativeAds.clear();
    }

    public synchronized NativeAd dequeueNativeAd(){
        // Pops from the head and destroys each unusable ad until a valid one turns up, returning
        // null once the list runs out.
        while (!nativeAds.isEmpty()) {
            NativeAd nativeAd = nativeAds.remove(0);
            if (nativeAd == null) {
                continue;
            }
            if (isValidAd(nativeAd)) {
                return nativeAd;
            }
            nativeAd.destroy();
        }
        return null;
    }

    public synchronized void enqueueNativedAd(NativeAd nativeAd) {
        nativeAds.add(nativeAd);
        // Re-sorts on every insert so the head is always the highest-weighted ad.
        sortCacheList();
    }

    public int getSize(){
        return nativeAds.size();
    }

    /**
     * @return 当前是否有缓存的有效的广告
     */
    public boolean isCachedValidAds(){
        // Only checks that the list is non-empty; validity is checked later by dequeueNativeAd or
        // removeInvalidAd.
        return  !isEmpty();
    }

    public boolean isEmpty(){
        return nativeAds.isEmpty();
    }

    public boolean isEnoughCache(){
        // With a configured count of 2, any two entries, valid or not, are enough; a count of 0 is
        // always enough.
        return nativeAds.size()>=MAX_CACHE_AD_COUNT;
    }

    /**
     * 清除已经失效的广告
     */

    public synchronized void removeInvalidAd(){
        if (!nativeAds.isEmpty()) {
            Iterator<NativeAd> nativeAdIterator=nativeAds.iterator();
            while (nativeAdIterator.hasNext()){
                NativeAd nativeAd=nativeAdIterator.next();
                // Iterator.remove drops entries during the walk without a
                // ConcurrentModificationException.
                if (!isValidAd(nativeAd)){
                    nativeAd.destroy();
                    nativeAdIterator.remove();
                }
            }
        }
    }
}
