package org.galvalor.stark.openapi;

/**
 * Callbacks of a shown full-screen ad.
 */
public interface InterstitialEventListener {
    void onAdImpressed();

    void onAdClicked();

    void onAdClosed();
}
