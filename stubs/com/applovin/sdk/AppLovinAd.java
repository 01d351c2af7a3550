// Stand-in for com.applovin.sdk.AppLovinAd (AppLovin SDK): a loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
