/*
 * Callback set the reward adapter registers on UnityAdListener to receive Unity's ready, error,
 * click, start and finish events.
 */
package org.galvalor.stark.unity.adapter;

import com.unity3d.ads.UnityAds;

public interface UnityRewardAdListener {

  void onAdLoadSuccess(String placeId);

  void onAdFail(UnityAds.UnityAdsError unityAdsError, String s);

  void onAdsClick(String s);

  void onAdOpen(String s);

  void onAdsFinish(String placeId, UnityAds.FinishState finish);
}
