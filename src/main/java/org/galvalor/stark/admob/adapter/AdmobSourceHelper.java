/*
 * Throttles AdMob loads process-wide. isOverLoadIntervalLimit returns true when a load is allowed,
 * and setSourceLoadTime records a new load. Both the native and the reward adapters share one
 * timestamp, which is also persisted so the limit survives restarts.
 */
package org.galvalor.stark.admob.adapter;

import org.galvalor.stark.common.StarkSharedpref;

/**
 * admob的辅助类
 */
public class AdmobSourceHelper {
    /**
     * While this is null, loads are never limited.
     */
    private static IAdmobSourceConfig sAdmobSourceConfig;
    private static final String KEY_SP_ADMOB_SOURCE_LAST_LOAD_TIME = "sp_admob_last_load_time";
    private static long sLastLoadTime;

    public static void setsAdmobSourceConfig(IAdmobSourceConfig mAdmobSourceConfig) {
        sAdmobSourceConfig = mAdmobSourceConfig;
    }

    //查询admob当前的加载是否超过了限制
    public static boolean isOverLoadIntervalLimit() {
        if (sAdmobSourceConfig != null) {
            // The configured value is treated as seconds. For example, 30 becomes 30000 ms; after
            // a load at time t, a check at t+10000 returns false.
            long limitTime = sAdmobSourceConfig.getLoadIntervalLimitTime() * 1000;
            if (limitTime > 0) {
                long lastLoadTime = sLastLoadTime;
                // A value of 0 means it has not been read in this process yet, so the last time is
                // restored from shared preferences.
                if (lastLoadTime == 0) {
                    sLastLoadTime = StarkSharedpref.getLong(KEY_SP_ADMOB_SOURCE_LAST_LOAD_TIME, 0);
                    lastLoadTime = sLastLoadTime;
                }
                if (System.currentTimeMillis() - lastLoadTime < limitTime) {
                    return false;
                }
            }
        }
        return true;
    }

    //当开始加载admob时设置它的时间
    public static void setSourceLoadTime() {
        // The same value goes to memory and preferences, keeping both in step for the next check.
        long currentTime = System.currentTimeMillis();
        StarkSharedpref.setLong(KEY_SP_ADMOB_SOURCE_LAST_LOAD_TIME, currentTime);
        sLastLoadTime = currentTime;
    }

    public interface IAdmobSourceConfig {
        //不高于该间隔加载admob
        long getLoadIntervalLimitTime();
    }
}
