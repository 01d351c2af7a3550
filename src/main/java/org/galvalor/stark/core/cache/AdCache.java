/*
 * Stores ads per cache key in insertion-ordered maps keyed by ad id, kept in descending weight
 * order, and hands them out by removing them. put adds an ad and, from the second ad on, re-sorts
 * the map and drops ads that are no longer valid. The take and poll methods walk that order and
 * remove what they return, while hasValidAd and getValidAds only read. Validity is checked again
 * on every read because the sort filters only at put time.
 */
package org.galvalor.stark.core.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.core.BaseAd;

/**
 * 广告缓存类，提供广告的存储、获取和管理功能
 */
public class AdCache<Ad extends BaseAd> {

    // 广告容器：[广告键,[广告id,广告]]
    private HashMap<String, LinkedHashMap<String, Ad>> adsByKey = new HashMap<>();

    /**
     * 按权重排列广告队列
     * @param key
     * @param ads
     */
    private void sortByWeight(final String key, final LinkedHashMap<String, Ad> ads) {
        // A new map is built and stored in place of the old one, so a map reference obtained
        // before this call is no longer the cached one.
        LinkedHashMap<String, Ad> sortObjMap = new LinkedHashMap<>();
        List<Map.Entry<String, Ad>> entrys = new ArrayList<Map.Entry<String, Ad>>(ads.entrySet());// 转换成list以进行排序
        // 根据权值对加载的广告进行降序排序
        Collections.sort(entrys, new Comparator<Map.Entry<String, Ad>>() {

            @Override
            public int compare(Map.Entry<String, Ad> entry1, Map.Entry<String, Ad> entry2) {
                // Larger weight comes first; Collections.sort is stable, so equal weights keep
                // their previous order. Example: weights 3, 7, 5 come out as 7, 5, 3.
                return Integer.valueOf(entry2.getValue().getWeight()) - Integer.valueOf(entry1.getValue().getWeight());
            }

        });

        // 过滤位于有效期内的广告并保存到缓存广告队列
        for (Map.Entry<String, Ad> entry : entrys) {
            String adKey = entry.getKey();
            Ad ad = entry.getValue();
            // Null and invalid ads are dropped here, so a put can shrink the map.
            if (ad != null && ad.isValidAd()) {
                sortObjMap.put(adKey, ad);
            }
        }
        adsByKey.put(key, sortObjMap);
    }

    /**
     * 拿到缓存广告（并从缓存中移除）
     * @param key
     * @return
     */
    public Ad take(String key) {
        // 获取缓存广告Map
        LinkedHashMap<String, Ad> ads = adsByKey.get(key);
        if (ads == null || ads.isEmpty()) {
            return null;
        }

        // 循环遍历广告列表
        Iterator<Map.Entry<String, Ad>> iterator = ads.entrySet().iterator();
        // Every entry visited is removed, including invalid ones skipped on the way, so for
        // weights 7 (invalid) and 5 the call removes both and returns the 5.
        while (iterator.hasNext()) {
            BaseAd ad = iterator.next().getValue();

            // 移出队列中当前遍历的广告
            iterator.remove();
            if (ad != null && ad.isValidAd()) {
                return (Ad) ad;
            }
        }

        return null;
    }


    /**
     * 按广告键把广告加入到广告队列
     * @param key
     * @param adId
     * @param ad
     */
    public void put(String key, String adId, Ad ad) {
        LinkedHashMap<String, Ad> ads = adsByKey.get(key);
        if (ads == null) {
            ads = new LinkedHashMap<>();
            // The first ad for a key is stored as it is, without the validity filter or a sort.
            ads.put(adId, ad);
            adsByKey.put(key, ads);
        } else {
            // An existing adId keeps its slot in the LinkedHashMap and takes the new ad before the
            // sort decides its place.
            ads.put(adId, ad);

            // 按权重排列广告队列
            sortByWeight(key, ads);
        }
    }

    /**
     * 判断是否有一个广告在有效期内
     * @param key 广告键
     * @param weight 阈值
     * @return
     */
    public boolean hasValidAd(String key, int weight) {
        LinkedHashMap<String, Ad> ads = adsByKey.get(key);
        if (ads == null || ads.isEmpty()) {
            return false;
        }

        // 遍历查找广告对象
        Iterator<Map.Entry<String, Ad>> iterator = ads.entrySet().iterator();
        while (iterator.hasNext()) {
            BaseAd ad = iterator.next().getValue();

            // 若广告在有效期内并且广告权重大于或等于阈值则返回true
            if (ad.isValidAd() && ad.getWeight() >= weight) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取广告缓存队列中的所有可用广告
     * @param key
     * @return
     */
    public ArrayList<Ad> getValidAds(String key) {
        LinkedHashMap<String, Ad> ads = adsByKey.get(key);
        // Returns null when the key is unknown or its map is empty, but an empty list when every
        // stored ad is invalid.
        if (ads != null && !ads.isEmpty()) {
            ArrayList<Ad> validAds = new ArrayList<>();
            // 遍历加入有效范围内的广告对象并存储在列表中
            for (Map.Entry<String, Ad> en : ads.entrySet()) {
                Ad ad = en.getValue();
                if (ad != null && ad.isValidAd()) {
                    validAds.add(ad);
                }
            }
            return validAds;

        }
        return null;
    }

    /**
     * 从缓存中拿到权重大于阈值的广告（并从缓存中移除）
     * @param key 广告键
     * @param weight 权重
     * @return
     */
    public Ad pollAboveWeight(String key, int weight) {
        LinkedHashMap<String, Ad> ads = adsByKey.get(key);
        if (ads != null && !ads.isEmpty()) {
            Iterator<Map.Entry<String, Ad>> iterator = ads.entrySet().iterator();
            while (iterator.hasNext()) {
                BaseAd ad = iterator.next().getValue();
                // 判断是否满足权重阈值
                if (ad != null && ad.isValidAd() && ad.getWeight() >= weight) {
                    iterator.remove();
                    return (Ad) ad;
                }
            }
        }
        return null;
    }

    /**
     * 从队列中拿出权重满足阈值的广告（并从缓存中移除）
     * @param key
     * @param weight
     * @return
     */
    public Ad takeAboveWeight(String key, int weight) {
        LinkedHashMap<String, Ad> ads = adsByKey.get(key);
        if (ads != null && !ads.isEmpty()) {
            Iterator<Map.Entry<String, Ad>> iterator = ads.entrySet().iterator();
            while (iterator.hasNext()) {
                BaseAd ad = iterator.next().getValue();
                // Same search and removal as pollAboveWeight.
                if (ad != null && ad.isValidAd() && ad.getWeight() >= weight) {
                    iterator.remove();
                    return (Ad) ad;
                }
            }
        }
        return null;
    }

}
