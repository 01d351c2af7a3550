/*
 * Schedules one delayed reload after an ad load fails. The delay comes from a cloud-configured,
 * comma-separated list of minutes, indexed by how many retries have already fired for that adType.
 * That count is stored through SpUtils in game_d_file under the adType, and
 * resetConfigAfterLoadSuccess sets it back to zero. startRetryLoad and the posted Runnable share
 * isRetryOnceLoading, which allows at most one queued retry per instance.
 */
package org.galvalor.stark.game.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.base.IRetryLoadListener;
import org.galvalor.stark.game.common.StarkContext;

import unnamed.ExceptionLogger;
import unnamed.NetworkUtils;
import unnamed.SpUtils;

public class LoadRetryStrategy {

    /**
     * Bound to the main looper, so the retry Runnable runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept between calls, so an empty cloud value reuses the last list split, starting with a
     * single entry of 1.
     */
    private String[] intervalTimeArgs = new String[] {"1"};
    private int circulationTimes;
    public boolean isRetryOnceLoading;

    public static final boolean DEBUG = false;
    public static final String TAG = "Stark.Game.LoadRetryStrategy";

    /**
     * With "1,3,5", counts 0, 1 and 2 give 1, 3 and 5 minutes, and count 7 clamps to the last
     * entry, 5. A non-numeric entry such as " 3" falls back to 1.
     */
    private int getIntervalTime() {
        int intervalTime = 1;

        try {
            if (intervalTimeArgs.length > circulationTimes) {
                intervalTime = Integer.parseInt(intervalTimeArgs[circulationTimes]);
            } else {
                intervalTime = Integer.parseInt(intervalTimeArgs[intervalTimeArgs.length - 1]);
            }
        } catch (NumberFormatException e) {
            ExceptionLogger.log(e);
        } catch (Exception e) {
            // any other failure keeps the default interval
        }

        return intervalTime;
    }

    /**
     * Zeroes the stored count so the next failure starts from the first interval, drops any retry
     * still queued on this handler, and clears the guard.
     */
    public void resetConfigAfterLoadSuccess(Context context, int adType) {
        SpUtils.putInt(context, "game_d_file", adType + "", 0);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        isRetryOnceLoading = false;
    }

    public void startRetryLoad(final Context context, final int adType,
                               final IRetryLoadListener retryLoadListener) {
        if (retryLoadListener == null) {
            return;
        }

        // A retry is already queued; this call neither adds another nor restarts its timer.
        if (isRetryOnceLoading) {
            return;
        }

        if (!StarkAdCloudProp.getInstance().isRetryAdEnable(adType)) {
            return;
        }

        // -1 means no network connection
        boolean isConnected = NetworkUtils.getNetworkType(StarkContext.sContext) != -1;
        if (!isConnected) {
            return;
        }

        String intervalTimeStr = StarkAdCloudProp.getInstance().getRetryOnceInterval(adType);
        if (!TextUtils.isEmpty(intervalTimeStr)) {
            intervalTimeArgs = intervalTimeStr.split(",");
        }
        // The persisted count, not the field, decides the step, so the interval advances across
        // calls.
        circulationTimes = SpUtils.getInt(context, "game_d_file", adType + "", 0);
        int intervalTime = getIntervalTime();

        isRetryOnceLoading = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRetryOnceLoading = false;
                // The count is advanced and stored before reloading, so a failed reload that calls
                // startRetryLoad again waits for the next interval. The guard is cleared first so
                // that call is not rejected.
                SpUtils.putInt(context, "game_d_file", adType + "", ++circulationTimes);
                retryLoadListener.retryLoad();
            }
        }, intervalTime * 60000L);

    }

}
