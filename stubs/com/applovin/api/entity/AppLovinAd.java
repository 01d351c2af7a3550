// Stand-in for com.applovin.api.entity.AppLovinAd (the native-ad helper library the AppLovin
// native adapter uses): a native ad's assets, from a native zone of the stand-in service.
package com.applovin.api.entity;

import com.applovin.internal.Zones;

public class AppLovinAd {
    private final Zones.Zone zone;

    public AppLovinAd(Zones.Zone zone) {
        this.zone = zone;
    }

    public String getTitle() {
        return zone.get("headline");
    }

    public String getText() {
        return zone.get("body");
    }

    public String getCallToAction() {
        return zone.get("cta");
    }

    public String getIconUrl() {
        return zone.get("icon");
    }

    public String getBannerUrl() {
        return zone.get("image");
    }

    public String getClickUrl() {
        return zone.get("click");
    }
}
