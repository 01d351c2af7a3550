/*
 * Static interstitial entry points that forward to the InterstitialDispatcher singleton, so every
 * call here acts on that one dispatcher's state.
 */
package org.galvalor.stark.game.openapi;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.core.InterstitialDispatcher;

public class InterstitialAd {
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.InterstitialAd";

    public static void loadAd() {
        InterstitialDispatcher.getInstance().loadAd(null);
    }

    public static boolean isAdReady() {
        return InterstitialDispatcher.getInstance().isAdReady();
    }

    public static void showAd() {
        // Any Throwable from showing is swallowed, so a caller never gets an exception and cannot
        // tell from this call whether the ad was shown.
        try {
            InterstitialDispatcher.getInstance().showAd();
        } catch (Throwable t) {

        }
    }

    public static void setAdListener(GameInterstitialAdListener listener) {
        InterstitialDispatcher.getInstance().setAdListener(listener);
    }

    public static void setAdLoadStatusListener(AdLoadListener listener){
        InterstitialDispatcher.getInstance().setAdLoaderListener(listener);
    }
}
