// Stand-in for com.applovin.api.AdError (the native-ad helper library the AppLovin native adapter
// uses): a load error; 12 is an empty placement, 14 no fill.
package com.applovin.api;

public class AdError {
    public static final int INVALID_PARAMETER = 12;
    public static final int NO_FILL = 14;

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
