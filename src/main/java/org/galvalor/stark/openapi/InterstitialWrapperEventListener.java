package org.galvalor.stark.openapi;

/**
 * One listener for whatever the wrapper holds: it is handed to native, interstitial and reward
 * ads alike.
 */
public interface InterstitialWrapperEventListener extends RewardVideoEventListener, NativeEventListener {
}
