package com.gardevio.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardevio.module.jobscheduler.daemon.JobSchedulerDaemon;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DaemonPrefs {
    private static final String DAEMON_SETTINGS = "sp_daemon";
    private static final String PREF_DAEMON_CRASH_COUNT = "pref_daemon_crash_count";
    private static final String PREF_DAEMON_PRE_CALL_TIME = "pref_daemon_pre_call_time";
    private static final String PREF_KEEP_LIVE_SERVICES = "keep_live_services";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(DAEMON_SETTINGS, Context.MODE_PRIVATE);
    }

    public static int getCrashCount(Context context) {
        return getPrefs(context).getInt(PREF_DAEMON_CRASH_COUNT, 0);
    }

    public static long getPreCallTime(Context context) {
        // A missing entry reads as the current time, so a first call counts as just now.
        return getPrefs(context).getLong(PREF_DAEMON_PRE_CALL_TIME, System.currentTimeMillis());
    }

    public static SharedPreferences.Editor putCrashCount(SharedPreferences.Editor editor, int count) {
        return editor.putInt(PREF_DAEMON_CRASH_COUNT, count);
    }

    public static SharedPreferences.Editor putPreCallTime(SharedPreferences.Editor editor, long time) {
        return editor.putLong(PREF_DAEMON_PRE_CALL_TIME, time);
    }

    /**
     * Never returns null. The result is a copy, so callers may change it without touching the
     * stored set.
     */
    public static Set<String> getKeepLiveServices(Context context) {
        Set<String> result = new HashSet<>();

        // Reads and writes take the JobSchedulerDaemon.class monitor, so they do not interleave.
        synchronized (JobSchedulerDaemon.class) {
            Set<String> set = getPrefs(context).getStringSet(PREF_KEEP_LIVE_SERVICES, null);
            if (set != null && !set.isEmpty()) {
                result.addAll(set);
            }
        }

        return result;
    }

    public static void setKeepLiveServices(Context context, String... services) {
        // Null or empty input leaves the stored set unchanged, so there is no way to clear it
        // here.
        if (services == null || services.length <= 0) {
            return;
        }

        Set<String> set = new HashSet<>();
        Collections.addAll(set, services);
        synchronized (JobSchedulerDaemon.class) {
            // Replaces the whole stored set. apply() writes to disk asynchronously.
            getPrefs(context).edit().putStringSet(PREF_KEEP_LIVE_SERVICES, set).apply();
        }
    }
}
