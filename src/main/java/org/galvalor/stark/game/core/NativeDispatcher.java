/*
 * Fronts the native ad for the game and the lifecycle events MediationManager sends for the main
 * activity. The main activity is held weakly: it is set on create and cleared on destroy. It is
 * the fallback when a load gets no activity and the target when the delegate is re-initialised.
 * Loads run only when both cloud switches allow native ads and the selected strategy is 1. Destroy
 * drops every task still pending on the main-thread handler.
 */
package org.galvalor.stark.game.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.adapter.StarkNativeAd;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.base.BaseNativeMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;

/**
 * Singleton that forwards to a single StarkNativeAd. Load, reset, show and hide work is posted to
 * the main looper.
 */
public class NativeDispatcher extends BaseNativeMediation {

    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.NativeDispatcher";

    /**
     * Every post goes through this one handler, so removeCallbacksAndMessages(null) on destroy
     * cancels pending loads, shows, hides and resets together.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Never reassigned in this class; resetMediation re-initialises this same object rather than
     * replacing it.
     */
    private StarkNativeAd baseNativeMediation = new StarkNativeAd();
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile NativeDispatcher instance;

    private NativeDispatcher() {
    }

    public static NativeDispatcher getInstance() {

        if (instance == null) {
            synchronized (NativeDispatcher.class) {
                if (instance == null) {
                    instance = new NativeDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Weak so this singleton does not keep a destroyed activity alive; get() returns null after
     * collection or clear.
     */
    private WeakReference<Activity> mMainActivity;


    private void updateMainActivity(Activity activity) {

        if (null != mMainActivity) {
            mMainActivity.clear();
        }

        //SetMainActivity
        mMainActivity = new WeakReference<>(activity);
    }


    /**
     * Unlike in the rewarded dispatcher, the reset is scheduled unconditionally. Every
     * main-activity creation therefore re-initialises the delegate about one second later, unless
     * destroy cancels it first.
     */
    private void verifyBannerInstance() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetMediation();
            }
        }, 1000);
    }

    @Override
    public void hideAd() {
        // The overlay's views are touched on the main thread, whichever thread the game calls
        // from.
        if (baseNativeMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    baseNativeMediation.hideAd();
                }
            });
        }
    }

    @Override
    public void init(Context context) {
        if (baseNativeMediation != null) {
            baseNativeMediation.init(context);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (baseNativeMediation != null) {
            baseNativeMediation.initWithActivity(activity);
        }
    }

    @Override
    public boolean isAdReady() {
        // Read directly on the calling thread, not posted.
        if (baseNativeMediation != null) {
            return baseNativeMediation.isAdReady();
        }
        return false;
    }



    @Override
    public void loadAd(final Activity activity) {
        if (StarkAdCloudProp.getInstance().isGameAdEnable() && StarkAdCloudProp.getInstance().isNativeAdEnable()) {
            int currentRemoteSelectedMediation = StarkAdCloudProp.getInstance().getSelectSDKStratergy();

            // The load is logged and posted only when the strategy is 1 and also equals
            // MediationSource.STARK.position; any other strategy does nothing and logs nothing.
            if (currentRemoteSelectedMediation == 1) {

                GameAlexLogger.logDispatchLoad(String.valueOf(currentRemoteSelectedMediation), AdType.NATIVE);

                if (baseNativeMediation != null && currentRemoteSelectedMediation == MediationSource.STARK.position) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null argument falls back to the stored main activity; if that was
                            // cleared or collected, the delegate receives null.
                            Activity mainActivity = activity;
                            if (activity == null && mMainActivity != null) {
                                mainActivity = mMainActivity.get();
                            }
                            baseNativeMediation.loadAd(mainActivity);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        updateMainActivity(activity);
        if (baseNativeMediation != null) {
            baseNativeMediation.onMainActivityCreate(activity);
        }
        verifyBannerInstance();
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        if (baseNativeMediation != null) {
            baseNativeMediation.onMainActivityDestroy(activity);
        }
        if (null != mMainActivity) {
            mMainActivity.clear();
        }

        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        if (baseNativeMediation != null) {
            baseNativeMediation.onMainActivityPause(activity);
        }
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        if (baseNativeMediation != null) {
            baseNativeMediation.onMainActivityResume(activity);
        }
    }

    @Override
    public void onMainActivityStart(Activity activity) {
        if (baseNativeMediation != null) {
            baseNativeMediation.onMainActivityStart(activity);
        }
    }

    /**
     * Runs on the main thread. It does nothing when no main activity was ever stored, and returns
     * early when the stored one is collected or finishing. Otherwise it calls init with the shared
     * StarkContext.sContext and then initWithActivity.
     */
    public void resetMediation() {

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Activity activity = null;
                if (null != mMainActivity) {
                    activity = mMainActivity.get();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    init(StarkContext.sContext);
                    initWithActivity(activity);
                }
            }
        });
    }

    @Override
    public void setAdEventListener(GameBannerEventAdListener listener) {
        if (baseNativeMediation != null) {
            baseNativeMediation.setAdEventListener(listener);
        }
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        if (baseNativeMediation != null) {
            baseNativeMediation.setAdLoaderListener(listener);
        }
    }


    @Override
    public boolean showAd() {
        // Logged synchronously on every call, even when no delegate exists.
        GameAlexLogger.logDispatchShow(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.NATIVE);
        if (baseNativeMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    baseNativeMediation.showAd();
                }
            });
        }
        // false in every case; the show itself runs later on the main thread, so this result says
        // nothing about whether an ad appeared.
        return false;
    }
}
