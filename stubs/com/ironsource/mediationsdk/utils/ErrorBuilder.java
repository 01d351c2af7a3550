// Stand-in for com.ironsource.mediationsdk.utils.ErrorBuilder (IronSource mediation SDK): the
// errors a network adapter reports.
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ErrorBuilder {
    public static final int ERROR_NO_CONFIGURATION = 3;
    public static final int ERROR_INIT_FAILED = 4;
    public static final int ERROR_LOAD_FAILED = 5;
    /**
     * No ads to show is 6 in this stub, whereas the SDK reports it as error code 509.
     */
    public static final int ERROR_NO_ADS_TO_SHOW = 6;
    public static final int ERROR_UNSUPPORTED_BANNER_SIZE = 7;

    public static IronSourceError buildNoAdsToShowError(String adUnit) {
        return new IronSourceError(ERROR_NO_ADS_TO_SHOW, adUnit + ": no ads to show");
    }

    public static IronSourceError buildInitFailedError(String message, String adUnit) {
        return new IronSourceError(ERROR_INIT_FAILED, adUnit + " init failed: " + message);
    }

    public static IronSourceError buildLoadFailedError(String message) {
        return new IronSourceError(ERROR_LOAD_FAILED, "Load failed: " + message);
    }

    public static IronSourceError buildNoConfigurationAvailableError(String message) {
        return new IronSourceError(ERROR_NO_CONFIGURATION, "No configuration: " + message);
    }

    public static IronSourceError unsupportedBannerSize(String provider) {
        return new IronSourceError(ERROR_UNSUPPORTED_BANNER_SIZE, provider + " does not support the banner size");
    }
}
