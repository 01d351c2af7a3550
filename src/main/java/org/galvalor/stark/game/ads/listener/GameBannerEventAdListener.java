/*
 * Callbacks fired when a banner-style ad is shown or clicked.
 */
package org.galvalor.stark.game.ads.listener;

public interface GameBannerEventAdListener {

    void onAdImpressed();
    void onAdClicked();

}
