// Stand-in for the StartApp SDK (com.startapp.android.publish): its start with the app id the ads
// are then served for (ad network service stand-in: adnetwork.Placements, network "startapp",
// placement = the app id) and the user's consent.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    static String appId;
    static boolean personalizedConsent;

    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        personalizedConsent = enabled;
    }
}
