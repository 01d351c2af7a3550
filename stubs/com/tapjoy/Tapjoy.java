// Stand-in for the Tapjoy SDK (com.tapjoy): connect with the app's SDK key, then the named
// placements' content, served by the ad network service stand-in (adnetwork.Placements, network
// "tapjoy", placement = the placement name).
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Hashtable;

public class Tapjoy {
    static Context context;
    static Activity activity;
    static boolean belowConsentAge;

    public static void belowConsentAge(boolean isBelowConsentAge) {
        belowConsentAge = isBelowConsentAge;
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    public static boolean connect(final Context context, final String sdkKey, Hashtable<String, Object> flags,
                                  final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(sdkKey)) {
                    listener.onConnectFailure();
                    return;
                }
                Tapjoy.context = context.getApplicationContext();
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
