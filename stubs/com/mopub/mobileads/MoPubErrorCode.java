// Stand-in for com.mopub.mobileads.MoPubErrorCode (MoPub SDK): why a load or show failed.
package com.mopub.mobileads;

/**
 * There are only seven codes here, whereas MoPub's enum has many more, such as UNSPECIFIED.
 */
public enum MoPubErrorCode {
    NO_FILL("No ads found."),
    NETWORK_INVALID_STATE("Unable to reach the ad server."),
    INTERNAL_ERROR("Internal error."),
    SERVER_ERROR("Ad server error."),
    MISSING_AD_UNIT_ID("No ad unit id."),
    ADAPTER_CONFIGURATION_ERROR("The ad unit is of another format."),
    VIDEO_NOT_AVAILABLE("No video loaded for the ad unit.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
