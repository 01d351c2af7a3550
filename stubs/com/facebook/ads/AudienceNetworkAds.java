// Stand-in for com.facebook.ads.AudienceNetworkAds (Audience Network SDK): SDK initialisation.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        // Only sets a flag; the real SDK does its setup work here, and the context is ignored.
        initialized = true;
    }
}
