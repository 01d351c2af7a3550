// Stand-in for com.mopub.nativeads.StaticNativeAd (MoPub SDK): the assets of a native ad unit
// (AdUnits fields .title, .text, .cta, .icon, .image, .rating, .privacy.icon, .privacy.click),
// those the request asked for.
package com.mopub.nativeads;

import com.mopub.common.AdUnits;
import com.mopub.nativeads.RequestParameters.NativeAdAsset;

import java.util.EnumSet;

public class StaticNativeAd extends BaseNativeAd {
    final AdUnits.Unit unit;
    private final EnumSet<NativeAdAsset> assets;

    StaticNativeAd(AdUnits.Unit unit, EnumSet<NativeAdAsset> assets) {
        this.unit = unit;
        this.assets = assets;
    }

    private String asset(NativeAdAsset asset, String field) {
        return assets.contains(asset) ? unit.get(field) : null;
    }

    public String getTitle() {
        return asset(NativeAdAsset.TITLE, "title");
    }

    public String getText() {
        return asset(NativeAdAsset.TEXT, "text");
    }

    public String getCallToAction() {
        return asset(NativeAdAsset.CALL_TO_ACTION_TEXT, "cta");
    }

    public String getIconImageUrl() {
        return asset(NativeAdAsset.ICON_IMAGE, "icon");
    }

    public String getMainImageUrl() {
        return asset(NativeAdAsset.MAIN_IMAGE, "image");
    }

    public Double getStarRating() {
        String rating = asset(NativeAdAsset.STAR_RATING, "rating");
        return rating == null ? null : Double.valueOf(rating.trim());
    }

    public String getPrivacyInformationIconImageUrl() {
        return unit.get("privacy.icon");
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return unit.get("privacy.click");
    }
}
