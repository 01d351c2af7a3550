/*
 * Singleton front for interstitial ads that forwards calls to the adapter MediationFactory picks
 * from the current SDK strategy. It remembers the host's ad and load listeners, so resetMediation
 * can build a fresh adapter and rewire both listeners before running init again. Loads and shows
 * are posted to a main-thread Handler; readiness, init and listener calls run on the caller's
 * thread. The main activity is held weakly from onMainActivityCreate and is the fallback for
 * loads, and onMainActivityDestroy clears it and cancels every queued task.
 */
package org.galvalor.stark.game.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.common.StarkGameConfig;
import org.galvalor.stark.game.logger.GameAlexLogger;

public class InterstitialDispatcher extends BaseInterstitialMediation {

    private static final String TAG = "Stark.Game.InterstitialDispatcher";
    public static final boolean DEBUG = StarkGameConfig.DEBUG;
    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static InterstitialDispatcher INSTANCE;
    /**
     * Null when the strategy value matches no interstitial adapter. resetMediation replaces it on
     * the main thread.
     */
    private BaseInterstitialMediation mInterstitialMediation = null;
    /**
     * Stored so that a replacement adapter built by resetMediation gets the same ad listener.
     */
    private GameInterstitialAdListener mAdListener;
    /**
     * Stored for the same reason as mAdListener, for the load listener.
     */
    private AdLoadListener mLoadListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> mMainActivity;

    private void updateMainActivity(Activity activity) {
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        mMainActivity = new WeakReference<Activity>(activity);
    }

    private void verifyRewardedInstance() {
        // Schedules a reset only when there is no adapter, which happens when the strategy was 1,
        // 2 or 3 at construction. The factory is asked again one second later.
        if (mInterstitialMediation == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetMediation();
                }
            }, 1000);
        }
    }

    private InterstitialDispatcher() {
        // Reads the strategy at the first getInstance call; only resetMediation picks an adapter
        // again afterwards.
        mInterstitialMediation = MediationFactory.getInterstitialMediation();
    }

    @NonNull
    public static synchronized InterstitialDispatcher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InterstitialDispatcher();
        }
        return INSTANCE;
    }

    @Override
    public void init(Context context) {
        if (mInterstitialMediation != null) {
            mInterstitialMediation.init(context);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (mInterstitialMediation != null) {
            mInterstitialMediation.initWithActivity(activity);
        }
    }

    @Override
    public boolean isAdReady() {
        if (mInterstitialMediation != null) {
            return mInterstitialMediation.isAdReady();
        }
        return false;
    }

    @Override
    public void loadAd(final Activity activity) {
        // Returns without logging or loading when either the global game-ad switch or the
        // interstitial switch is off.
        if (!StarkAdCloudProp.getInstance().isGameAdEnable() || !StarkAdCloudProp.getInstance().isInterstitialAdEnable()){
            return;
        }

        GameAlexLogger.logDispatchLoad(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.INTERSTITIAL);

        if (mInterstitialMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Resolved when the task runs. A null argument falls back to the stored main
                    // activity, which may itself be null after collection or destroy.
                    Activity showActivity = activity;
                    if (showActivity == null && mMainActivity != null) {
                        showActivity = mMainActivity.get();
                    }
                    mInterstitialMediation.loadAd(showActivity);
                }
            });
        }

    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        updateMainActivity(activity);
        if (mInterstitialMediation != null) {
            mInterstitialMediation.onMainActivityCreate(activity);
        }
        // Runs after the create event is forwarded; it does nothing when an adapter already
        // exists.
        verifyRewardedInstance();
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        if (mInterstitialMediation != null) {
            mInterstitialMediation.onMainActivityDestroy(activity);
        }
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        // A null token removes all pending callbacks, which cancels queued loads, shows and the
        // delayed reset.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void resetMediation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replaces the adapter with a new one for the current strategy, with the host's
                // listeners.
                mInterstitialMediation = MediationFactory.getInterstitialMediation();
                // Goes through the setters, so the stored listeners are saved again and handed to
                // the new adapter; when the factory returned null the hand-off is skipped.
                setAdListener(mAdListener);
                setAdLoaderListener(mLoadListener);
                if (mMainActivity != null) {
                    final Activity activity = mMainActivity.get();
                    // Initialises the new adapter only while the activity is reachable and not
                    // finishing; otherwise it stays uninitialised until the next reset.
                    if (activity != null && !activity.isFinishing()) {
                        init(StarkContext.sContext);
                        initWithActivity(activity);
                    }
                }
            }
        });
    }

    @Override
    public void setAdListener(GameInterstitialAdListener listener) {
        // Stored even when no adapter exists yet, so that a later reset can apply it.
        mAdListener = listener;
        if (mInterstitialMediation != null) {
            mInterstitialMediation.setAdListener(listener);
        }
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        mLoadListener = listener;
        if (mInterstitialMediation != null) {
            mInterstitialMediation.setAdLoaderListener(listener);
        }
    }

    @Override
    public boolean showAd() {
        GameAlexLogger.logDispatchShow(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.INTERSTITIAL);

        boolean ready = false;
        if (mInterstitialMediation != null) {
            // Readiness is sampled now, before the posted show runs, so the result reflects the
            // moment of the call; the adapter's own showAd result is discarded.
            ready = mInterstitialMediation.isAdReady();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mInterstitialMediation.showAd();
                }
            });
        }

        // False when there is no adapter, and in that case nothing is posted.
        return ready;

    }

}
