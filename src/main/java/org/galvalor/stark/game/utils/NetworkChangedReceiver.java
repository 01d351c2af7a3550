/*
 * Broadcast receiver that, when a broadcast arrives and the network state is not -1, reloads
 * whichever of the interstitial and reward video ads is not ready.
 */
package org.galvalor.stark.game.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.galvalor.stark.game.openapi.InterstitialAd;
import org.galvalor.stark.game.openapi.RewardVideoAd;

public class NetworkChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "Stark.Game.NetworkChangedReceiver";
    private static final boolean DEBUG = false;
    public static boolean isFrist = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        // While isFrist is true a broadcast only clears it, so the first delivery never triggers a
        // load.
        if (NetUtil.getNetWorkState(context) != -1 && !isFrist) {
            if (!InterstitialAd.isAdReady()) {
                InterstitialAd.loadAd();
            }
            if (!RewardVideoAd.isAdReady()) {
                RewardVideoAd.loadAd();
            }
        }
        isFrist = false;
    }
}
