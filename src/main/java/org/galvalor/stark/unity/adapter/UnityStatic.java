/*
 * Holds the interstitial and reward ad last shown, so Unity's click, start and finish callbacks
 * can reach them.
 */
package org.galvalor.stark.unity.adapter;

import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class UnityStatic {

  //interstitial
  public static BaseStaticInterstitialAd unityInterstitial;
  //reward
  public static BaseStaticRewardAd       unityReward;
}
