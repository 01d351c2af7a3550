// Stand-in for com.applovin.api.AdEventHandler (the native-ad helper library the AppLovin native
// adapter uses): a click opens the ad's click URL.
package com.applovin.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AdEventHandler {

    private AdEventHandler() {
    }

    public static void handleClick(Context context, String clickUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
