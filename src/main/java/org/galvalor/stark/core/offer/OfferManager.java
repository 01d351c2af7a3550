/*
 * Fetches grouped offers for an ad position from the offer server and reports offer impressions
 * back to it. Both calls build a GET URL from StarkParameter's offer server URL plus query
 * parameters and pass it to StrategyManager.getJson, which returns null for a non-200 answer.
 * requestOffers turns each JSON offer into an AdInfo with its Creative list and tracking URLs
 * through parseOffer. It records any failure in the response's error field instead of throwing.
 */
package org.galvalor.stark.core.offer;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.galvalor.stark.common.StarkDefaultParamConfig;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.offer.model.AdInfo;
import org.galvalor.stark.core.offer.model.Creative;
import org.galvalor.stark.core.offer.model.StrategyResponse;
import org.galvalor.stark.core.strategy.StrategyManager;
import org.galvalor.stark.core.strategy.model.StrategyError;
import org.galvalor.stark.openapi.StarkSDK;

/**
 * Talks to the own offer server (StarkParameter's offer URL): fetches the offers of a position
 * and reports their impressions. Called on background threads.
 */
public class OfferManager {
    private static final OfferManager INSTANCE = new OfferManager();
    /**
     * Shares the SDK's default network timeout with the strategy request; getJson applies it to
     * both connecting and reading.
     */
    private static final int TIMEOUT_MS = (int) StarkDefaultParamConfig.DEFAULT_AD_NETWORK_TIMEOUT_TIME;

    public static OfferManager getInstance() {
        return INSTANCE;
    }

    public StrategyResponse requestOffers(Context context, String adPositionId, String sessionId, boolean isOffer) {
        StrategyResponse response = new StrategyResponse();
        try {
            // The position and session ids go out as query parameters, and the offer flag as "1"
            // or "0".
            JSONObject json = StrategyManager.getJson(Uri.parse(StarkSDK.getStarkParameter().getAdOfferServerUrl()).buildUpon()
                    .appendQueryParameter("adpos_id", adPositionId)
                    .appendQueryParameter("session_id", sessionId)
                    .appendQueryParameter("offer", isOffer ? "1" : "0")
                    .build().toString(), TIMEOUT_MS);
            // A non-200 answer (null here), a missing code or any code other than 0 gives
            // SERVER_ERROR with no groups.
            if (json == null || json.optInt("code", -1) != 0) {
                response.error = new StrategyError(AdErrorCode.SERVER_ERROR);
                return response;
            }
            JSONArray groups = json.optJSONArray("groups");
            // Each inner array becomes one group in server order, and empty groups are still
            // added. Callers therefore find offers through isValid, which looks for any non-empty
            // group.
            for (int g = 0; groups != null && g < groups.length(); g++) {
                JSONArray offers = groups.optJSONArray(g);
                List<AdInfo> group = new ArrayList<>();
                for (int i = 0; offers != null && i < offers.length(); i++) {
                    group.add(parseOffer(offers.optJSONObject(i)));
                }
                response.offerGroups.add(group);
            }
        } catch (Exception e) {
            // Connection failures and parse failures, such as a non-object entry in a group, both
            // end here as CONNECTION_ERROR. Groups added before the failure remain in offerGroups,
            // but isValid is false once error is set.
            response.error = new StrategyError(AdErrorCode.CONNECTION_ERROR);
        }
        return response;
    }

    /**
     * The answer is not read, any failure is swallowed and nothing is retried.
     */
    public void reportImpression(Context context, String adPositionId, String adId) {
        try {
            StrategyManager.getJson(Uri.parse(StarkSDK.getStarkParameter().getAdOfferServerUrl()).buildUpon()
                    .appendQueryParameter("event", "impression")
                    .appendQueryParameter("adpos_id", adPositionId)
                    .appendQueryParameter("ad_id", adId)
                    .build().toString(), TIMEOUT_MS);
        } catch (Exception e) {
        }
    }

    /**
     * Missing keys leave "" for strings and 0 for numbers, so an offer without expire_time never
     * expires under AdInfo.isExpired.
     */
    private static AdInfo parseOffer(JSONObject json) {
        AdInfo adInfo = new AdInfo();
        adInfo.id = json.optString("id");
        adInfo.packageName = json.optString("package_name");
        adInfo.category = json.optString("category");
        adInfo.imageUrl = json.optString("image_url");
        adInfo.coverUrl = json.optString("cover_url");
        adInfo.versionCode = json.optString("version_code");
        adInfo.minSdk = json.optInt("min_sdk");
        adInfo.tag = json.optString("tag");
        adInfo.expireTime = json.optLong("expire_time");
        JSONArray creatives = json.optJSONArray("creatives");
        for (int i = 0; creatives != null && i < creatives.length(); i++) {
            JSONObject c = creatives.optJSONObject(i);
            Creative creative = new Creative();
            // The server's "cta" key fills callToAction.
            creative.title = c.optString("title");
            creative.text = c.optString("text");
            creative.callToAction = c.optString("cta");
            creative.iconUrl = c.optString("icon_url");
            creative.mainImageUrl = c.optString("main_image_url");
            adInfo.creatives.add(creative);
        }
        // Absent tracking arrays leave the lists empty rather than null.
        StrategyManager.addAll(adInfo.impressionTracking, json.optJSONArray("impression_tracking"));
        StrategyManager.addAll(adInfo.clickTracking, json.optJSONArray("click_tracking"));
        StrategyManager.addAll(adInfo.noFillTracking, json.optJSONArray("no_fill_tracking"));
        return adInfo;
    }
}
