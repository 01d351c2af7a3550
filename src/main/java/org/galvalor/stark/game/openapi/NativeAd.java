/*
 * Static native-ad entry points that forward to the NativeDispatcher singleton; events are
 * reported through the same GameBannerEventAdListener type that banners use.
 */
package org.galvalor.stark.game.openapi;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.core.NativeDispatcher;

public class NativeAd {
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.NativeAd";

    public static void loadAd() {
        NativeDispatcher.getInstance().loadAd(null);
    }

    public static boolean isAdReady() {
        return NativeDispatcher.getInstance().isAdReady();
    }

    /**
     * Unlike the interstitial and reward wrappers, showAd is not wrapped in a try, so any
     * exception from the dispatcher reaches the caller.
     */
    public static void showAd() {
        NativeDispatcher.getInstance().showAd();
    }

    public static void hideAd() {
        NativeDispatcher.getInstance().hideAd();
    }

    public static void setAdLoadStatusListener(AdLoadListener listener) {
        NativeDispatcher.getInstance().setAdLoaderListener(listener);
    }

    public static void setAdListener(GameBannerEventAdListener listener) {
        NativeDispatcher.getInstance().setAdEventListener(listener);
    }
}
