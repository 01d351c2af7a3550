/*
 * Writes info and error messages under the NotchFit tag, but only while NotchConfig.debug is true.
 * Otherwise the messages are dropped.
 */
package unnamed;

import android.util.Log;

/**
 * 刘海屏库日志
 */
public class NotchLog {
    private static String TAG = "NotchFit";


    public static void info(String message) {
        if (NotchConfig.debug) {
            Log.i(TAG, message);
        }
    }

    public static void error(String message) {
        if (NotchConfig.debug) {
            Log.e(TAG, message);
        }
    }
}
