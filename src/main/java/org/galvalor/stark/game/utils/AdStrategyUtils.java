/*
 * Helpers for ad-strategy data: one removes the entries of one comma separated list from another,
 * and the other copies an ad wrapper's class name, weight, placement id and singleton type into a
 * SingleAdsInfo.
 */
package org.galvalor.stark.game.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;

public class AdStrategyUtils {

    private static final String TAG = "Stark.Game.AdStrategyUtils";
    private static final boolean DEBUG = false;

    /**
     * Returns the comma separated entries of source that are not in dest, each followed by a comma.
     */
    public static String collisionForAdStrategy(String source, String dest) {
        // An empty or null source gives an empty string whatever dest holds, and an empty dest
        // returns source unchanged, with no trailing comma added.
        if (TextUtils.isEmpty(source)) {
            source = "";
        } else if (TextUtils.isEmpty(dest)) {
            // nothing to remove, source is kept as it is
        } else if (source.equalsIgnoreCase(dest)) {
            source = "";
        } else {
            StringBuilder sb = new StringBuilder();
            String[] sources = source.split(",");
            String[] dests = dest.split(",");

            HashSet<String> destSet = new HashSet<>(Arrays.asList(dests));
            for (String ele : sources) {
                // Entries match exactly and case-sensitively, unlike the whole-string check above;
                // for example, source "a,b,c" with dest "b" gives "a,c,".
                if (!destSet.contains(ele)) {
                    sb.append(ele).append(",");
                }
            }
            source = sb.toString();
            if (TextUtils.isEmpty(source)) {
                source = "";
            }
        }

        return source;
    }

    public static SingleAdsInfo filterSingleAd(GameBaseWrapperAd baseNetWork) {
        SingleAdsInfo adsInfo = null;
        // Returns null unless the source tag is "mp" and the singleton type is not NONE;
        // getSourceTag must not return null here.
        if (baseNetWork.getSourceTag().equals("mp") && baseNetWork.getSingletonType() != Singleton.SingletonType.NONE) {
            adsInfo = new SingleAdsInfo();
            adsInfo.sampleClassName = baseNetWork.getSampleClassName();
            adsInfo.cost = baseNetWork.getWeight();
            adsInfo.placementId = baseNetWork.getPlacementId();
            adsInfo.singletonType = baseNetWork.getSingletonType();
        }
        return adsInfo;
    }
}
