// Stand-in for com.applovin.adview.AppLovinInterstitialActivity (AppLovin SDK): the activity in
// which interstitial and rewarded ads are shown, on the shared adnetwork.BaseAdScreen.
package com.applovin.adview;

import adnetwork.BaseAdScreen;

public class AppLovinInterstitialActivity extends BaseAdScreen {
}
