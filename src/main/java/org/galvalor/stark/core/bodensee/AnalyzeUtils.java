/*
 * Enriches event Bundles with advertiser details taken from the live native ad behind an event
 * key. When what is 5, processEvent looks the ad up in NativeAdCache2 and picks the analyzer class
 * registered in BaseAnalyze.canAnalyzeCache under the ad's sampleClassName. It creates that
 * analyzer by reflection and stores the resulting AnalyzeData in pendingData. Later events for the
 * same key copy advertiser and package from pendingData; 15 keeps the entry and any other value
 * removes it.
 */
package org.galvalor.stark.core.bodensee;

import static org.galvalor.stark.core.bodensee.EventsKey.EVENT_KEY_ADVERTISER_STRING;
import static org.galvalor.stark.core.bodensee.EventsKey.EVENT_KEY_AD_TYPE;
import static org.galvalor.stark.core.bodensee.EventsKey.EVENT_KEY_BID_PRICE_STRING;
import static org.galvalor.stark.core.bodensee.EventsKey.EVENT_KEY_CHARGE_PRICE_STRING;
import static org.galvalor.stark.core.bodensee.EventsKey.EVENT_KEY_PKG_STRING;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.common.Preconditions;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;

/**
 * 广告解析工具类
 */
public class AnalyzeUtils {


    /**
     * Keyed by event key; entries are added only on the what == 5 path and leave only when a later
     * event with a code other than 5 or 15 consumes them.
     */
    private static final ConcurrentHashMap<String, AnalyzeData> pendingData = new ConcurrentHashMap<>();

    /**
     * 广告元数据解析
     * @param result
     * @param adData
     * @param checkStr
     * @return
     */
    public static AnalyzeData analyzeAd(Bundle result, @Nullable Object adData, String checkStr) {
        // checkStr must be non-null, since isEmpty is called on it directly.
        if (adData == null || result == null || checkStr.isEmpty()) {
            return null;
        }
        // 根据广告来源缓存拿到解析器
        Class<? extends BaseAnalyze> clsPoint = BaseAnalyze.canAnalyzeCache.get(checkStr);
        // A fresh analyzer is created for every call; an unregistered checkStr gives a null class
        // and so a null result.
        BaseAnalyze basePoint = createAnalyzer(clsPoint);
        if (basePoint == null) {
            return null;
        }
        AnalyzeData result1 = null;
        // Any Throwable from the analyzer, errors included, is swallowed and reported as a null
        // result.
        try {
            // 拿到广告元数据
            result1 = basePoint.analyzeAd(result, adData);
        } catch (Throwable e) {
            //ignore
        }

        return result1;
    }

    /**
     * 根据广告来源解析器类创建对象实例
     */
    @Nullable
    private static BaseAnalyze createAnalyzer(@Nullable Class<? extends BaseAnalyze> clsPoint) {
        if (clsPoint == null) {
            return null;
        }
        BaseAnalyze res = null;
        try {
            res = instantiateAnalyzer(clsPoint);
        } catch (Exception e) {
            res = null;
        }
        return res;
    }

    /**
     * 向Bundle对象塞入广告数据信息
     */
    private static void fillBundle(Bundle result, AnalyzeData data) {
        if (result == null || data == null) {
            return;
        }
        result.putString(EVENT_KEY_ADVERTISER_STRING, data.advertiser);
        result.putString(EVENT_KEY_PKG_STRING, data.pkg);
        result.putString(EVENT_KEY_BID_PRICE_STRING, data.bid_price);
        result.putString(EVENT_KEY_CHARGE_PRICE_STRING, data.charge_price);
        // An empty or null type is written as NULL, so type_s is always present once data exists.
        result.putString(EVENT_KEY_AD_TYPE, TextUtils.isEmpty(data.type) ? BaseAnalyze.TYPE_AD_NULL : data.type);

    }

    /**
     * 判断eventKey是否存在，eventKey是对应广告的key
     * 若含有广告事件，对事件Bundle信息进行完善
     * @param eventKey 广告事件key
     * @param bundle 事件参数
     * @param what
     */
    public static void processEvent(String eventKey, Bundle bundle, int what) {
        if (TextUtils.isEmpty(eventKey) || bundle == null) {
            return;
        }

        // 5：解析广告并缓存元数据；15：读取但保留缓存；其他：读取后移除缓存
        if (what == 5) {
            BaseStaticNativeAd ba = NativeAdCache2.getAd(eventKey);
            if (ba == null) {
                return;
            }
            // 依次从缓存中匹配出广告并从中取得广告元数据
            AnalyzeData data = analyzeAd(bundle, ba.getNetWorkNativeAd(), ba.sampleClassName);
            // ConcurrentHashMap rejects null values, so only a successful analysis is cached;
            // fillBundle then does nothing for null data.
            if (data != null) {
                pendingData.put(eventKey, data);
            }
            fillBundle(bundle, data);
        } else if (pendingData.containsKey(eventKey)) {
            // Only advertiser and package are copied here, not prices or type. Example: event 5
            // caches data for key k, event 15 copies it and keeps it, a following event 7 copies
            // it and removes it, and any later event finds nothing.
            fillBasicBundle(bundle, what == 15 ? pendingData.get(eventKey) : pendingData.remove(eventKey));
        }
    }


    /**
     * 通过反射实例化解析器对象
     * @param clsPoint
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    private static BaseAnalyze instantiateAnalyzer(@NonNull Class<? extends BaseAnalyze> clsPoint) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Preconditions.checkNotNull(clsPoint);
        Constructor<? extends BaseAnalyze> c = clsPoint.getDeclaredConstructor();
        // setAccessible lets analyzers with a private no-argument constructor be created; a class
        // without one fails with NoSuchMethodException, which createAnalyzer turns into null.
        c.setAccessible(true);
        return c.newInstance();

    }

    /**
     * 向Bundle加入广告数据信息
     * 注意：与 fillBundle 功能相似
     */
    private static void fillBasicBundle(Bundle bundle, AnalyzeData data) {
        if (bundle == null || data == null) {
            return;
        }
        bundle.putString(EVENT_KEY_ADVERTISER_STRING, data.advertiser);
        bundle.putString(EVENT_KEY_PKG_STRING, data.pkg);
    }

}
