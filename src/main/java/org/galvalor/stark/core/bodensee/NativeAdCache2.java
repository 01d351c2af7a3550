/*
 * Keeps native ads reachable by their track key without holding them alive, so AnalyzeUtils can
 * find the ad behind an event key. All access is synchronized on the class.
 */
package org.galvalor.stark.core.bodensee;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.galvalor.stark.core.natives.BaseStaticNativeAd;

/**
 * 广告关联缓存类
 * 按 track key 以弱引用缓存原生广告
 */
public class NativeAdCache2 {

    // 缓存队列
    private static HashMap<String, WeakReference<BaseStaticNativeAd>> cache = new HashMap<>(32);

    /**
     * 根据广告key移出缓存
     * @param key
     */
    public synchronized static void removeAd(String key) {
        if (cache != null && !TextUtils.isEmpty(key)) {
            cache.remove(key);
        }
    }

    /**
     * 把广告存入缓存
     * @param baseSNativeAd
     */
    public synchronized static void cacheAd(BaseStaticNativeAd baseSNativeAd) {
        if (baseSNativeAd == null) {
            return;
        }

        // The key comes from the ad's loader chain; a later ad with the same track key replaces
        // the earlier entry.
        String TrackKey = baseSNativeAd.getAbstractNativeAdLoader().getMLoadAdBase().getTrackKey();
        if (TextUtils.isEmpty(TrackKey)) {
            return;
        }
        if (cache == null) {
            cache = new HashMap<>(32);
        }
        cache.put(TrackKey, new WeakReference<BaseStaticNativeAd>(baseSNativeAd));
    }

    /**
     * 从缓存队列中获取广告
     * @param mLoadAdKey 广告key
     * @return
     */
    public synchronized static BaseStaticNativeAd getAd(String mLoadAdKey) {
        BaseStaticNativeAd ba = null;
        if (!TextUtils.isEmpty(mLoadAdKey) && cache != null) {
            WeakReference<BaseStaticNativeAd> obj = cache.get(mLoadAdKey);
            // A collected ad gives null here, while its map entry stays until removeAd is called
            // for that key.
            ba = obj == null ? null : obj.get();
        }
        return ba;
    }

}
