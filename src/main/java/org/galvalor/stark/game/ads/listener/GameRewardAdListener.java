/*
 * Adds a reward callback to the interstitial close, show and click callbacks.
 */
package org.galvalor.stark.game.ads.listener;

public interface GameRewardAdListener extends GameInterstitialAdListener {
    void onRewarded();
}
