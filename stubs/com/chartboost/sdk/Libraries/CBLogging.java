// Stand-in for com.chartboost.sdk.Libraries.CBLogging (Chartboost SDK): log levels.
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    private CBLogging() {
    }

    public enum Level {
        NONE, INTEGRATION, ALL
    }
}
