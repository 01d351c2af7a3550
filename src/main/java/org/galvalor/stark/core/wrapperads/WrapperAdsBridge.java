/*
 * Hands a wrapper from the code that starts InterstitialAdActivity to that activity, keyed by
 * position id. get removes the entry, so each handoff is read once, and put overwrites any entry
 * with the same id.
 */
package org.galvalor.stark.core.wrapperads;

import java.util.HashMap;

public class WrapperAdsBridge {

    private static HashMap<String, BaseStaticaAdsWrapper> ads = new HashMap<>();

    public static void put(String positionId, BaseStaticaAdsWrapper adsWrapper) {
        ads.put(positionId, adsWrapper);
    }

    public static BaseStaticaAdsWrapper get(String positionId) {
        return ads.remove(positionId);
    }

    public static void clear(String positionId) {
        ads.remove(positionId);
    }

}
