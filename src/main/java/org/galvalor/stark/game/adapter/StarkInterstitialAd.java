/*
 * Shows interstitial ads through the shared InterstitialAdManager, which does loading, showing and
 * listener delivery. Creating the main activity initializes the Stark SDK with the application
 * context from StarkContext and then with the activity. showAd reports success only when an ad is
 * ready.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.interstitial.InterstitialAdManager;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.common.StarkContext;

public class StarkInterstitialAd extends BaseInterstitialMediation {
    private final static String TAG = "Stark.Game.StarkInterstitialAd";
    private static final boolean DEBUG = false;

    @Override
    public void init(Context context) {
        StarkSdkInit.checkInit(context);
    }

    @Override
    public void initWithActivity(Activity activity) {
        StarkSdkInit.initActivity(activity);
    }

    @Override
    public boolean isAdReady() {
        return InterstitialAdManager.getInstance().isInterstitialAdReady();
    }

    @Override
    public void loadAd(Activity activity) {
        InterstitialAdManager.getInstance().loadInterstitialAd();
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // The base handling runs first, then SDK init with the shared context and then with the
        // activity.
        super.onMainActivityCreate(activity);
        init(StarkContext.sContext);
        initWithActivity(activity);
    }

    @Override
    public void setAdListener(final GameInterstitialAdListener listener) {
        InterstitialAdManager.getInstance().setAdListener(listener);
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoadListener) {
        InterstitialAdManager.getInstance().setAdLoadListener(adLoadListener);
    }

    @Override
    public boolean showAd() {
        // Checks readiness first, so the return value tells the caller whether anything was shown.
        if (isAdReady()) {
            InterstitialAdManager.getInstance().showInterstitialAd();
            return true;
        } else {
            return false;
        }
    }
}
