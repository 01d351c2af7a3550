// Stand-in for com.chartboost.sdk.Model.CBError (Chartboost SDK): why an impression failed.
package com.chartboost.sdk.Model;

public final class CBError {
    private CBError() {
    }

    public enum CBImpressionError {
        INTERNAL, INTERNET_UNAVAILABLE, TOO_MANY_CONNECTIONS, NO_AD_FOUND, INVALID_LOCATION, SESSION_NOT_STARTED
    }
}
