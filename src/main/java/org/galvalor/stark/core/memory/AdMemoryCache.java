/*
 * Keeps a bounded, insertion-ordered map from offer resource id to a JSON summary of a native ad,
 * which takeAll drains. Nothing is stored until init() creates the map. Every method is
 * synchronized on the class, so adds and drains from different threads do not interleave.
 */
package org.galvalor.stark.core.memory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;

/**
 * Recently loaded native ads that carry an offer resource id, kept by that id for the offer
 * collector of MainProcessWorker. Bounded: the oldest entry goes first.
 */
public class AdMemoryCache {
    /**
     * Upper bound on stored offers; see the eviction in add.
     */
    public static final int MAX_SIZE = 100;

    private static LinkedHashMap<String, JSONObject> offers;

    public static synchronized void init() {
        if (offers == null) {
            offers = new LinkedHashMap<>();
        }
    }

    public static synchronized void add(BaseStaticNativeAd ad) {
        // Ads added before init() are dropped without notice.
        if (offers == null) {
            return;
        }
        JSONObject offer = new JSONObject();
        try {
            offer.put("offer_resource_id", ad.getOfferResourceId())
                    .put("title", ad.getTitle())
                    .put("text", ad.getText())
                    .put("icon_url", ad.getIconImageUrl())
                    .put("image_url", ad.getMainImageUrl())
                    .put("cta", ad.getCallToAction())
                    .put("source", ad.sampleClassName)
                    .put("adpos_id", ad.getAdPositionId());
        } catch (Exception e) {
            // An ad whose fields cannot be put into the JSON is skipped entirely.
            return;
        }
        // Removing first moves a repeated id to the newest position; a plain put would keep its
        // old place in LinkedHashMap order.
        offers.remove(ad.getOfferResourceId());
        offers.put(ad.getOfferResourceId(), offer);
        // The map grows by at most one per call, so removing the first key keeps it at 100: the
        // 101st distinct id evicts the oldest entry.
        if (offers.size() > MAX_SIZE) {
            offers.remove(offers.keySet().iterator().next());
        }
    }

    public static synchronized int size() {
        return offers == null ? 0 : offers.size();
    }

    /**
     * Returns the collected offers and empties the cache.
     */
    public static synchronized List<JSONObject> takeAll() {
        List<JSONObject> result = new ArrayList<>();
        if (offers != null) {
            result.addAll(offers.values());
            // The map stays allocated after clearing, so later adds keep working without another
            // init.
            offers.clear();
        }
        return result;
    }
}
