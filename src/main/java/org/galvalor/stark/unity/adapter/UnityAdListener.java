package org.galvalor.stark.unity.adapter;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

/**
 * Single listener passed to UnityAds.initialize. It relays every SDK callback to both the
 * interstitial and the reward listener, so each of them must filter by placement ID itself.
 */
public class UnityAdListener implements IUnityAdsExtendedListener {
  public static final     boolean         DEBUG = false;
  public static final          String          TAG   = "Stark.UnityRewardAd";
  public static volatile UnityAdListener INSTANCE;
  private UnityInterAdListener  mInterAdListener;
  private UnityRewardAdListener mRewardAdListener;

  /**
   * Creates the shared instance on first use. The second null check inside the lock stops two
   * threads that both saw null from each creating one.
   */
  public static UnityAdListener getInstance() {
    if (INSTANCE == null) {
      synchronized (UnityAdListener.class) {
        if (INSTANCE == null) {
          INSTANCE = new UnityAdListener();
        }
      }
    }
    return INSTANCE;
  }

  public void setAdListener() {
  }

  /**
   * Called when a placement is ready.
   *
   * @param s The placement ID of the Placement that was ready
   */
  @Override
  public void onUnityAdsReady(String s) {
    // Either slot may be empty, and an empty slot is skipped. The interstitial side is always told
    // before the reward side.
    if (mInterAdListener != null) {
      mInterAdListener.onAdLoadSuccess(s);
    }
    if (mRewardAdListener != null) {
      mRewardAdListener.onAdLoadSuccess(s);
    }
  }

  /**
   * Called when an error occurs initializing or displaying Unity ads.
   *
   * @param unityAdsError error that occurred
   * @param s             details about the error that occurred
   */
  @Override
  public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
    // No placement ID reaches this callback, so both registered listeners receive every error,
    // whichever ad it concerns.
    if (mInterAdListener != null) {
      mInterAdListener.onAdFail(unityAdsError, s);
    }
    if (mRewardAdListener != null) {
      mRewardAdListener.onAdFail(unityAdsError, s);
    }
  }

  @Override
  public void onUnityAdsClick(String s) {
    if (mInterAdListener != null) {
      mInterAdListener.onAdsClick(s);
    }
    if (mRewardAdListener != null) {
      mRewardAdListener.onAdsClick(s);
    }
  }

  /**
   * @param s The placement ID of the Unity Placement
   */
  @Override
  public void onUnityAdsStart(String s) {
    if (mInterAdListener != null) {
      mInterAdListener.onAdOpen(s);
    }
    if (mRewardAdListener != null) {
      mRewardAdListener.onAdOpen(s);
    }
  }

  @Override
  public void onUnityAdsFinish(String s, UnityAds.FinishState finish) {
    if (mInterAdListener != null) {
      mInterAdListener.onAdsFinish(s, finish);
    }
    if (mRewardAdListener != null) {
      mRewardAdListener.onAdsFinish(s, finish);
    }
  }

  /**
   * Called when the state of a Unity Ads Placement has changed.
   *
   * @param placementId The placement ID of the Placement that is changing state
   * @param oldState    Old state of the Placement
   * @param newState    New state of the Placement
   */
  @Override
  public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState,
      UnityAds.PlacementState newState) {
  }

  /**
   * 释放InterListener
   */
  public void releaseInterAdListener() {
    mInterAdListener = null;
  }

  /**
   * 释放RewardListener
   */
  public void releaseRewardAdListener() {
    mRewardAdListener = null;
  }

  /**
   * Replaces any earlier interstitial listener, so only the most recent load receives callbacks.
   */
  public void setInterAdListener(UnityInterAdListener interAdListener) {
    mInterAdListener = interAdListener;
  }

  public void setRewardAdListener(UnityRewardAdListener adListener) {
    mRewardAdListener = adListener;
  }
}
