/*
 * Shows rewarded ads through the shared RewardAdManager and forwards each main-activity lifecycle
 * event to StarkSDK. On create, it initializes the SDK with the activity's application context and
 * then with the activity. showAd checks readiness first and returns whether an ad was shown.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.ads.reward.RewardAdManager;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.openapi.StarkSDK;

public class StarkRewardedAd extends BaseRewardedMediation{
    private static final String TAG = "Stark.Game.StarkRewardedAd";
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
        return RewardAdManager.getInstance().isRewardAdReady();
    }

    @Override
    public void loadAd(Activity activity) {
        RewardAdManager.getInstance().loadRewardAd();
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // StarkSDK.onCreate gets the activity even when it is null; only the init steps are
        // guarded.
        StarkSDK.onCreate(activity);
        if (activity != null) {
            // Uses the application context so SDK init does not keep a reference to the activity.
            init(activity.getApplicationContext());
            initWithActivity(activity);
        }
    }

    @Override
    public void onMainActivityDestroy(Activity parentActivity) {
        // Each lifecycle callback passes the event straight to StarkSDK, with no local state.
        StarkSDK.onDestroy(parentActivity);
    }

    @Override
    public void onMainActivityPause(Activity parentActivity) {
        StarkSDK.onPause(parentActivity);
    }

    @Override
    public void onMainActivityResume(Activity parentActivity) {
        StarkSDK.onResume(parentActivity);
    }

    @Override
    public void onMainActivityStart(Activity parentActivity) {
        StarkSDK.onStart(parentActivity);
    }

    @Override
    public void setAdListener(GameRewardAdListener listener) {
        RewardAdManager.getInstance().setRewardAdListener(listener);
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoadListener) {
        RewardAdManager.getInstance().setRewardAdLoadListener(adLoadListener);
    }

    @Override
    public boolean showAd() {
        // Returns false without calling the manager when no rewarded ad is loaded.
        if (isAdReady()) {
            RewardAdManager.getInstance().showRewardAd();
            return true;
        } else {
            return false;
        }
    }
}
