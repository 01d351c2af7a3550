/*
 * Null checks for arguments. The throwing form returns its argument so it can be used inline, and
 * the NoThrow form returns a flag instead.
 */
package org.galvalor.stark.common;

import android.util.Log;

/**
 * Argument checks: checkNotNull throws, NoThrow.checkNotNull only reports.
 */
public final class Preconditions {
    /**
     * With DEBUG false, NoThrow.checkNotNull never logs its message.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Preconditions";

    /**
     * Private constructors keep both classes usable only through their static methods.
     */
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static final class NoThrow {
        private NoThrow() {
        }

        /**
         * False for a null reference, true otherwise.
         */
        public static boolean checkNotNull(Object reference, String errorMessage) {
            if (reference == null) {
                if (DEBUG) {
                    Log.w(TAG, errorMessage);
                }
                return false;
            }
            return true;
        }
    }
}
