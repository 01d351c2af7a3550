/*
 * Global static slots for one interstitial and one rewarded ad that shared SDK callbacks can
 * reach.
 */
package org.galvalor.stark.mopub.adapter;

import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class MopubStatic {
    public static BaseStaticInterstitialAd mopubInterstitial;
    public static BaseStaticRewardAd mopubReward;
}
