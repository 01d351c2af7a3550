/*
 * Static slots for the last interstitial and rewarded ad shown, read by listener callbacks to
 * report display, click, dismiss and reward.
 */
package org.galvalor.stark.chartboost.adapter;

import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class ChartBoostStatic {
    public static BaseStaticInterstitialAd chartInterstitial = null;
    public static BaseStaticRewardAd chartReward = null;
}
