/*
 * Static rewarded-video entry points that forward to the RewardedDispatcher singleton, so every
 * call acts on that one dispatcher's state.
 */
package org.galvalor.stark.game.openapi;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.core.RewardedDispatcher;

public class RewardVideoAd {
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.RewardVideoAd";

    public static void loadAd() {
        RewardedDispatcher.getInstance().loadAd(null);
    }

    public static boolean isAdReady() {
        return RewardedDispatcher.getInstance().isAdReady();
    }

    public static void showAd() {
        // Every Throwable from showing is caught and dropped, so callers see no exception even
        // when the show fails; readiness has to be checked with isAdReady.
        try {
            RewardedDispatcher.getInstance().showAd();
        } catch (Throwable t) {

        }
    }

    public static void setAdListener(GameRewardAdListener listener) {
        RewardedDispatcher.getInstance().setAdListener(listener);
    }

    public static void setAdLoadStatusListener(AdLoadListener listener){
        RewardedDispatcher.getInstance().setAdLoaderListener(listener);
    }
}
