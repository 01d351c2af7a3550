// Stand-in for com.applovin.sdk.AppLovinAdService (AppLovin SDK): loads interstitial ads of a zone.
package com.applovin.sdk;

public interface AppLovinAdService {
    void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener);
}
