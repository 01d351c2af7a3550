/*
 * Static banner entry points that forward each call unchanged to the BannerDispatcher singleton,
 * so loading, readiness, showing, hiding and both listeners all share that one dispatcher's state.
 */
package org.galvalor.stark.game.openapi;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.core.BannerDispatcher;

public class BannerAd {
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.BannerAd";

    /**
     * Passes null as the dispatcher's load argument, so the caller gets no per-call handle and
     * relies on isAdReady or the registered listeners.
     */
    public static void loadAd() {
        BannerDispatcher.getInstance().loadAd(null);
    }

    public static boolean isAdReady() {
        return BannerDispatcher.getInstance().isAdReady();
    }

    /**
     * The placement string is forwarded as is; null or empty values reach the dispatcher
     * unchecked.
     */
    public static void showAd(String placement) {
        BannerDispatcher.getInstance().showAd(placement);
    }

    public static void hideBannerAd() {
        BannerDispatcher.getInstance().hideBannerAd();
    }

    public static void setAdLoadStatusListener(AdLoadListener listener) {
        BannerDispatcher.getInstance().setAdLoaderListener(listener);
    }

    public static void setAdListener(GameBannerEventAdListener listener) {
        BannerDispatcher.getInstance().setAdEventListener(listener);
    }
}
