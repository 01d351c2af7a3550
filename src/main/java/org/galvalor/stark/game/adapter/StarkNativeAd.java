/*
 * Shows native ads through the shared NativeAdManager, which does loading, showing, hiding and
 * listeners. Stark SDK init runs only when the cloud SDK strategy value is 1. The main activity is
 * held weakly from onMainActivityCreate; showAd needs it, and isAdReady gives no real load state.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.ads.nativead.NativeAdManager;
import org.galvalor.stark.game.base.BaseNativeMediation;

/**
 * stark native provider
 */

public class StarkNativeAd extends BaseNativeMediation {
    public static final String TAG = "Stark.Game.StarkNativeAd";
    public static final boolean DEBUG = false;

    /**
     * Set in onMainActivityCreate; it must be set before showAd dereferences it.
     */
    private WeakReference<Activity> mActivityReference;

    @Override
    public void hideAd() {
        NativeAdManager.getInstance().hideAd();
    }

    @Override
    public void init(Context context) {
        // With any strategy other than 1, SDK init is skipped.
        if (StarkAdCloudProp.getInstance().getSelectSDKStratergy() == 1) {
            StarkSdkInit.checkInit(context);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (StarkAdCloudProp.getInstance().getSelectSDKStratergy() == 1) {
            StarkSdkInit.initActivity(activity);
        }
    }

    @Override
    public boolean isAdReady() {
        //always true.
        return true;
    }

    @Override
    public void loadAd(Activity activity) {
        NativeAdManager.getInstance().loadNativeAd();
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // Weak, so the adapter does not prolong the activity's lifetime after destroy.
        mActivityReference = new WeakReference<>(activity);
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        // Releases the shared manager's native ad state when the main activity goes away.
        NativeAdManager.getInstance().destory();
    }

    @Override
    public void onMainActivityPause(Activity activity) {
    }

    @Override
    public void onMainActivityResume(Activity activity) {
    }

    @Override
    public void onMainActivityStart(Activity activity) {
    }

    @Override
    public void setAdEventListener(GameBannerEventAdListener listener) {
        NativeAdManager.getInstance().setNativeEventListener(listener);
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoadListener) {
        NativeAdManager.getInstance().setAdLoadListener(adLoadListener);
    }

    @Override
    public boolean showAd() {
        // A collected activity makes showAd return false without calling the manager.
        Activity activity = mActivityReference.get();
        if (activity == null){
            return false;
        }
        NativeAdManager.getInstance().showNativeAd(activity);
        return true;
    }
}
