// Stand-in for com.applovin.sdk.AppLovinPrivacySettings (AppLovin SDK): the user's consent, which
// the stand-in service, serving the same zones either way, does not need.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
