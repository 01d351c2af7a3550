// Stand-in for com.applovin.adview.AppLovinInterstitialActivity (AppLovin SDK): the activity in
// which interstitial and rewarded ads are shown.
package com.applovin.adview;

import com.applovin.internal.Zones;

public class AppLovinInterstitialActivity extends Zones.FullscreenActivity {
}
