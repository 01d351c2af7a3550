// Stand-in for com.ironsource.mediationsdk.logger.IronSourceLogger (IronSource mediation SDK): the
// mediation's log, written to the Android log under the tag's name.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public class IronSourceLogger {
    public enum IronSourceTag { ADAPTER_API, INTERNAL }

    /**
     * @param level 0 verbose, 1 info, 2 warning, 3 error
     */
    public void log(IronSourceTag tag, String message, int level) {
        Log.println(level >= 3 ? Log.ERROR : level == 2 ? Log.WARN : Log.INFO, "IronSource." + tag, message);
    }
}
