package com.gardevio.common;

import android.os.Bundle;
import android.support.annotation.Keep;

import unnamed.DaemonRuntime;

/**
 * The Analytics factories below each build a fresh Bundle with string values only.
 */
@Keep
public class AppConfig {
    private static final String ACTION = "action_s";
    private static final String NAME = "name_s";
    private static final String REASON = "reason_s";
    private static final String RESULT_CODE = "result_code_s";

    public static final boolean DEBUG = false;

    @Keep
    public static class Analytics {
        private static final String TAG = "analytics";
        public static final int PLUTO_KEEP_ALIVE_ANALYTICS = 67255413;

        public static Bundle createErrorBundle(String name, String reason) {
            Bundle bundle = new Bundle();
            bundle.putString(NAME, name);
            bundle.putString(ACTION, "error");
            bundle.putString(REASON, reason);
            return bundle;
        }

        /**
         * Success bundles carry result_code "1" and no reason; failure bundles carry a reason and
         * no result code.
         */
        public static Bundle createStartSucBundle(String name) {
            Bundle bundle = new Bundle();
            bundle.putString(NAME, name);
            bundle.putString(ACTION, "start_suc");
            bundle.putString(RESULT_CODE, "1");
            return bundle;
        }

        public static Bundle createStartFailBundle(String name, String reason) {
            Bundle bundle = new Bundle();
            bundle.putString(NAME, name);
            bundle.putString(ACTION, "start_fail");
            bundle.putString(REASON, reason);
            return bundle;
        }

        public static Bundle createStopSucBundle(String name) {
            Bundle bundle = new Bundle();
            bundle.putString(NAME, name);
            bundle.putString(ACTION, "stop_suc");
            bundle.putString(RESULT_CODE, "1");
            return bundle;
        }

        public static Bundle createStopFailBundle(String name, String reason) {
            Bundle bundle = new Bundle();
            bundle.putString(NAME, name);
            bundle.putString(ACTION, "stop_fail");
            bundle.putString(REASON, reason);
            return bundle;
        }

        public static Bundle createStartBundle(String name) {
            Bundle bundle = new Bundle();
            bundle.putString(NAME, name);
            bundle.putString(ACTION, "start");
            return bundle;

        }

        public static Bundle createStopBundle(String name) {
            Bundle bundle = new Bundle();
            bundle.putString(NAME, name);
            bundle.putString(ACTION, "stop");
            return bundle;

        }

        public static Bundle createCrashBundle(String name) {
            Bundle bundle = new Bundle();
            bundle.putString(NAME, name);
            bundle.putString(ACTION, "crash");
            return bundle;

        }

        /**
         * The reason field holds the current process id, so restarts can be told apart by pid.
         */
        public static Bundle createSysRestartBundle(String name) {
            Bundle bundle = new Bundle();
            bundle.putString(NAME, name);
            bundle.putString(ACTION, "restart");
            bundle.putString(REASON, String.valueOf(android.os.Process.myPid()));
            return bundle;
        }

        private static String generateStringFromBundle(Bundle bundle) {
            StringBuilder sb = new StringBuilder();
            if (bundle != null) {
                sb.append('[');
                for(String key : bundle.keySet()) {
                    sb.append(key).append('=').append(bundle.get(key)).append(", ");
                }
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            sb.append(']');

            return sb.toString();
        }

        /**
         * Events are dropped until DaemonRuntime is initialized or when no listener is set. Null
         * settings count as logging enabled, so only settings that return false suppress events.
         */
        public static void log(int module, Bundle bundle) {
            if (DaemonRuntime.isInitialized()) {
                DaemonSettings gardevioSettings = DaemonRuntime.getSettings();
                if (gardevioSettings == null || gardevioSettings.isLogEnabled()) {
                    AlexListener callback = DaemonRuntime.getListener();
                    if (callback != null) {
                        callback.log(module, bundle);
                    }
                }
            }
        }
    }
}
