/*
 * Listener for rewarded-video ads, adding a reward callback to the interstitial events.
 */
package org.galvalor.stark.openapi;

public interface RewardVideoEventListener extends InterstitialEventListener {
    void onRewarded(RewardTerm rewardTerm);
}
