/*
 * Shows banner ads through the shared BannerAdManager, which handles loading, showing, hiding and
 * listeners. Stark SDK init runs only when the cloud SDK strategy value is 1. The main activity is
 * kept through a weak reference set in onMainActivityCreate, which must run before showAd.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.banner.BannerAdManager;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.base.BaseBannerMediation;

public class StarkBannerAd extends BaseBannerMediation {
    public static final String TAG = "Stark.Game.StarkBannerAd";

    public static final boolean DEBUG = false;

    /**
     * Weak, so the adapter does not keep the activity alive; it is only read by showAd.
     */
    private WeakReference<Activity> mActivityReference;

    @Override
    public void hideBannerAd() {
        BannerAdManager.getInstance().hideAd();
    }

    @Override
    public void init(Context context) {
        // With any strategy other than 1, init is skipped here.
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
        return BannerAdManager.getInstance().isBannerAdReady();
    }

    @Override
    public void loadAd(Activity activity) {
        BannerAdManager.getInstance().loadBannerAd();
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // Without this call mActivityReference stays null, and showAd cannot resolve an activity.
        mActivityReference = new WeakReference<>(activity);
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        // Destroying the activity releases the manager's banner state, not just this adapter's.
        BannerAdManager.getInstance().destory();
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
        BannerAdManager.getInstance().setBannerEventListener(listener);
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoadListener) {
        BannerAdManager.getInstance().setAdLoadListener(adLoadListener);
    }

    @Override
    public boolean showAd(String adPlacementId) {
        // Returns false when the activity has been collected, so no banner is shown on a dead
        // activity.
        Activity activity = mActivityReference.get();
        if (activity == null){
            return false;
        }
        BannerAdManager.getInstance().showBannerAd(activity, adPlacementId);
        return true;
    }
}
