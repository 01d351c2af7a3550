/*
 * Fronts the rewarded ad for the game with a delegate from MediationFactory that can be swapped at
 * run time. The host's two listeners are kept here. resetMediation asks the factory for a new
 * delegate, hands it the listeners and then re-initialises it with the weakly held main activity.
 * Loads and shows are posted to the main thread, while lifecycle calls and readiness checks run
 * straight through on the caller's thread.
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
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;

public class RewardedDispatcher extends BaseRewardedMediation {

    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.RewardedDispatcher";
    /**
     * May be null when the factory returns none; every use checks for null, and resetMediation
     * replaces it.
     */
    private BaseRewardedMediation mRewardedMediation;
    /**
     * The host's listeners, handed on to each delegate the factory gives.
     */
    private GameRewardAdListener mAdListener;
    private AdLoadListener mLoadListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedDispatcher() {
        mRewardedMediation = MediationFactory.getRewardedMediation();
    }



    private static RewardedDispatcher INSTANCE;

    /**
     * Lazy creation under the class lock; the first call also asks the factory for the delegate.
     */
    @NonNull
    public synchronized static RewardedDispatcher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RewardedDispatcher();
        }
        return INSTANCE;
    }

    /**
     * Weak reference to the main activity, set on create and cleared on destroy; get() may return
     * null.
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
     * Schedules one retry only when the factory gave no delegate. resetMediation does not
     * reschedule, so a second null stays until the next main-activity creation or remote update.
     */
    private void verifyRewardedInstance() {
        if (null == mRewardedMediation) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetMediation();
                }
            }, 1000);
        }
    }

    @Override
    public void init(Context context) {
        if (mRewardedMediation != null) {
            mRewardedMediation.init(context);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.initWithActivity(activity);
        }
    }

    @Override
    public boolean isAdReady() {
        if (mRewardedMediation!= null) {
            return mRewardedMediation.isAdReady();
        }
        return false;
    }


    @Override
    public void loadAd(final Activity activity) {
        // Both cloud switches must be on; unlike in the native dispatcher, the selected strategy
        // is only logged, not compared.
        if (StarkAdCloudProp.getInstance().isGameAdEnable() && StarkAdCloudProp.getInstance().isRewardAdEnable()) {

            GameAlexLogger.logDispatchLoad(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.REWARD);


            if (mRewardedMediation != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null argument falls back to the stored main activity, which may itself
                        // be gone, so the delegate can receive null.
                        Activity mainActivity = activity;
                        if (activity == null && mMainActivity != null) {
                            mainActivity = mMainActivity.get();
                        }
                        mRewardedMediation.loadAd(mainActivity);
                    }
                });
            }
        }
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        updateMainActivity(activity);
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityCreate(activity);
        }
        verifyRewardedInstance();
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityDestroy(activity);
        }
        if (null != mMainActivity) {
            mMainActivity.clear();
        }

        // Cancels posted loads and shows, and the one-second retry if it is still pending.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityPause(activity);
        }
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityResume(activity);
        }
    }

    @Override
    public void onMainActivityStart(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityStart(activity);
        }
    }

    /**
     * Runs on the calling thread, not posted. The new delegate gets the stored listeners even when
     * re-initialisation is then skipped for lack of a live, unfinished main activity. In that case
     * it stays uninitialised until a later reset.
     */
    public void resetMediation() {

        mRewardedMediation = MediationFactory.getRewardedMediation();
        setAdListener(mAdListener);
        setAdLoaderListener(mLoadListener);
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

    @Override
    public void setAdListener(GameRewardAdListener listener) {
        // Stored even when no delegate exists, so a delegate created later by resetMediation still
        // receives it.
        mAdListener = listener;
        if (mRewardedMediation != null) {
            mRewardedMediation.setAdListener(listener);
        }
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        mLoadListener = listener;
        if (mRewardedMediation != null) {
            mRewardedMediation.setAdLoaderListener(listener);
        }
    }


    /**
     * The show is posted to the main thread. true is returned when a delegate exists, before the
     * posted show has run; false when there is no delegate.
     */
    @Override
    public boolean showAd() {
        // Logged on every call, whether or not a delegate exists.
        GameAlexLogger.logDispatchShow(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.REWARD);
        if (mRewardedMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRewardedMediation.showAd();
                }
            });
            return true;
        }
        return false;
    }
}
