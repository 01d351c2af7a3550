/*
 * Holds the interstitial and the reward ad last shown, which the AdColony adapters' SDK callbacks
 * report events to.
 */
package org.galvalor.stark.adcolony.adapter;

import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class AdcolonyStatic {
    public static BaseStaticInterstitialAd adcolonyInterstitial;
    public static BaseStaticRewardAd adcolonyReward;
}
