/*
 * Holds one offer parsed from the offer server by OfferManager.parseOffer, with its creatives and
 * the tracking URLs for impression, click and no fill. The parser fills the public fields
 * directly, and the getters return the same live lists, not copies.
 */
package org.galvalor.stark.core.offer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One offer of the offer server, with its creatives and tracking URLs.
 */
public class AdInfo {
    public String id;
    public String packageName;
    public String category;
    public String imageUrl;
    public String coverUrl;
    public String versionCode;
    /**
     * 0 when the server omitted min_sdk.
     */
    public int minSdk;
    public String tag;
    /**
     * Expiry in epoch milliseconds; 0 means it does not expire.
     */
    public long expireTime;
    public List<Creative> creatives = new ArrayList<>();
    public ArrayList<String> impressionTracking = new ArrayList<>();
    public ArrayList<String> clickTracking = new ArrayList<>();
    public ArrayList<String> noFillTracking = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public String getTag() {
        return tag;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }

    public List<String> getImpressionTracking() {
        return impressionTracking;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }

    public List<String> getNoFillTracking() {
        return noFillTracking;
    }

    /**
     * Example: with expireTime 1000, the offer is expired once the clock passes 1000 ms; with
     * expireTime 0 or a negative value it never expires.
     */
    public boolean isExpired() {
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }
}
