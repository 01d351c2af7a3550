/*
 * Checks whether a strategy source is already covered by a singleton ad, and converts ad wrappers
 * into the SingleAdsInfo records that this check reads. toSingleAdsInfos keeps only wrappers whose
 * singleton type is not NONE. matches then compares those records with an AdInfo by sample class
 * name and, for SINGLETON_SAME_PID, also by placement id.
 */
package org.galvalor.stark.core.strategy.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.core.strategy.model.AdInfo;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

public class AdInfoUtils {

    /**
     * True when a cached or game-held singleton ad already covers this source: SINGLETON by the
     * same network, SINGLETON_SAME_PID by the same network and placement.
     */
    public static boolean matches(List<SingleAdsInfo> ads, AdInfo adInfo) {
        if (ads == null || adInfo == null) {
            return false;
        }
        for (SingleAdsInfo ad : ads) {
            // Null entries and entries with another sample class name are passed over;
            // TextUtils.equals treats two nulls as equal.
            if (ad == null || !TextUtils.equals(ad.sampleClassName, adInfo.getSampleClassName())) {
                continue;
            }
            // SINGLETON covers the source whatever its placement.
            if (ad.singletonType == Singleton.SingletonType.SINGLETON) {
                return true;
            }
            if (ad.singletonType == Singleton.SingletonType.SINGLETON_SAME_PID
                    && TextUtils.equals(ad.placementId, adInfo.getPlacementId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The singleton ads among the wrappers; null gives an empty list.
     */
    public static List<SingleAdsInfo> toSingleAdsInfos(List<BaseStaticaAdsWrapper> wrappers) {
        List<SingleAdsInfo> result = new ArrayList<>();
        if (wrappers == null) {
            return result;
        }
        for (BaseStaticaAdsWrapper wrapper : wrappers) {
            // Wrappers with no singleton type could never match, so they are left out.
            if (wrapper == null || wrapper.getSingletonType() == Singleton.SingletonType.NONE) {
                continue;
            }
            SingleAdsInfo info = new SingleAdsInfo();
            info.sampleClassName = wrapper.getSampleClassName();
            // The wrapper's weight is stored as cost.
            info.cost = wrapper.getWeight();
            info.placementId = wrapper.getPlacementId();
            info.singletonType = wrapper.getSingletonType();
            result.add(info);
        }
        return result;
    }
}
