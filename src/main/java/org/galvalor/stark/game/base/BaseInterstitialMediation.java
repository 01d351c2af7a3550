/*
 * Contract for an interstitial ad adapter that adds show and listener methods. It gives empty
 * activity lifecycle hooks, so a subclass overrides only the events it needs.
 */
package org.galvalor.stark.game.base;

import android.app.Activity;

import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;

public abstract class BaseInterstitialMediation extends BaseMediation {

    /**
     * InterstitialDispatcher ignores this return value and reports isAdReady instead.
     */
    public abstract boolean showAd();

    public abstract void setAdListener(GameInterstitialAdListener listener);

    public void onMainActivityStart(Activity activity) {

    }

    public void onMainActivityCreate(Activity activity) {

    }

    public void onMainActivityResume(Activity activity) {

    }

    public void onMainActivityPause(Activity activity) {

    }

    public void onMainActivityDestroy(Activity activity) {

    }

}
