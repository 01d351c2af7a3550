/*
 * Singleton front for banner ads. It wraps the adapter that MediationFactory picks at construction
 * and forwards each call to it, skipping the call when there is no adapter. Loading, showing and
 * hiding are posted to a main-thread Handler, while init, readiness and listener calls run on the
 * caller's thread. The main activity is held weakly from onMainActivityCreate and serves as the
 * fallback for loads. One second after create, resetMediation re-runs both init steps on the same
 * adapter, and onMainActivityDestroy drops the activity and cancels every queued task.
 */
package org.galvalor.stark.game.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.base.BaseBannerMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.common.StarkGameConfig;
import org.galvalor.stark.game.logger.GameAlexLogger;

public class BannerDispatcher extends BaseBannerMediation {

    private static final String TAG = "Stark.Game.BannerDispatcher";
    public static final boolean DEBUG = StarkGameConfig.DEBUG;
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance from
     * any thread.
     */
    public static volatile BannerDispatcher instance;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fixed at construction and never replaced, even by resetMediation. It stays null when the
     * strategy has no banner adapter (for example 3), and then every call is a no-op.
     */
    private BaseBannerMediation baseBannerMediation = null;
    /**
     * Weak, so this static singleton does not keep a destroyed activity reachable.
     */
    private WeakReference<Activity> mMainActivity;

    private void updateMainActivity(Activity activity) {
        if (mMainActivity != null)
            mMainActivity.clear();
        mMainActivity = new WeakReference<Activity>(activity);
    }

    private void verifyBannerInstance() {
        // Posted after every onMainActivityCreate, whether or not an adapter exists.
        // resetMediation then posts again, so the re-init runs on a later main-thread turn.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetMediation();
            }
        }, 1000);
    }

    /**
     * Private, so instances come only from getInstance. The adapter is chosen from the strategy in
     * effect at the first getInstance call.
     */
    private BannerDispatcher() {
        baseBannerMediation = MediationFactory.getBannerMediation();
    }

    public static BannerDispatcher getInstance() {
        if (instance == null) {
            synchronized (BannerDispatcher.class) {
                if (instance == null) {
                    instance = new BannerDispatcher();
                }
            }
        }

        return instance;
    }

    @Override
    public void hideBannerAd() {
        if (baseBannerMediation != null) {
            // Hiding is posted like loading and showing, so it is queued in order after any
            // earlier show.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    baseBannerMediation.hideBannerAd();
                }
            });
        }
    }

    @Override
    public void init(Context context) {
        if (baseBannerMediation != null) {
            baseBannerMediation.init(context);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.initWithActivity(activity);
        }
    }

    @Override
    public boolean isAdReady() {
        if (baseBannerMediation != null) {
            return baseBannerMediation.isAdReady();
        }
        return false;
    }

    @Override
    public void loadAd(final Activity activity) {
        // Returns without logging or loading when either the global game-ad switch or the banner
        // switch is off.
        if (!StarkAdCloudProp.getInstance().isGameAdEnable() || !StarkAdCloudProp.getInstance().isBannerAdEnable()){
            return;
        }

        GameAlexLogger.logDispatchLoad(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.BANNER);

        if (baseBannerMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The activity is resolved when the task runs, not when loadAd is called. A
                    // null argument falls back to the stored main activity, and if that has been
                    // collected or cleared the adapter receives null.
                    Activity showActivity = activity;
                    if (showActivity == null && mMainActivity != null) {
                        showActivity = mMainActivity.get();
                    }
                    baseBannerMediation.loadAd(showActivity);
                }
            });
        }
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        updateMainActivity(activity);
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityCreate(activity);
        }
        // Scheduled after the create event is forwarded, so the adapter sees create before its
        // re-init.
        verifyBannerInstance();
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityDestroy(activity);
        }
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        // A null token removes every pending callback, which cancels queued loads, shows, hides
        // and the delayed reset.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityPause(activity);
        }
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityResume(activity);
        }
    }

    @Override
    public void onMainActivityStart(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityStart(activity);
        }
    }

    public void resetMediation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Re-inits only while the activity is still reachable and not finishing; otherwise
                // the reset is dropped and not retried.
                if (mMainActivity != null) {
                    final Activity activity = mMainActivity.get();
                    if (activity != null && !activity.isFinishing()) {
                        // The context step runs before the activity step, the same order the host
                        // uses for init and initWithActivity.
                        init(StarkContext.sContext);
                        initWithActivity(activity);
                    }
                }
            }
        });
    }

    @Override
    public void setAdEventListener(GameBannerEventAdListener listener) {
        if (baseBannerMediation != null) {
            baseBannerMediation.setAdEventListener(listener);
        }
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        if (baseBannerMediation != null) {
            baseBannerMediation.setAdLoaderListener(listener);
        }
    }

    @Override
    public boolean showAd(final String pos) {
        GameAlexLogger.logDispatchShow(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.BANNER);

        // The banner's views are touched on the main thread, whichever thread the game calls from.
        if (baseBannerMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    baseBannerMediation.showAd(pos);
                }
            });
        }
        return false;
    }
}
