package unnamed;

import android.util.Log;

/**
 * Writes caught exceptions, with their stack trace, to the log.
 */
public class ExceptionLogger {

    private static final String TAG = "ExceptionLogger";

    public static void log(Throwable e) {
        Log.w(TAG, "caught exception", e);
    }

    public static void logException(Throwable e) {
        log(e);
    }
}
