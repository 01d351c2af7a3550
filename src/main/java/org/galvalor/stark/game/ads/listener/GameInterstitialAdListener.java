/*
 * Callbacks for when an interstitial ad closes, is shown or is clicked.
 */
package org.galvalor.stark.game.ads.listener;

public interface GameInterstitialAdListener {

    void onAdClosed();
    void onAdImpressed();
    void onAdClicked();

}
