// Stand-in for the AdColony SDK's facade as the app's build calls it (its one-letter names): a(...)
// configures the app id, a(zone, h) requests the zone's full-screen ad, a(l) sets the reward
// listener. Zones are served by the ad network service stand-in (adnetwork.Placements, network
// "adcolony", placement = the zone id); a zone whose format lists "rewarded" rewards a full view.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import adnetwork.Placements;

public class a {
    static Activity activity;
    static String appId;
    static l rewardListener;

    public static boolean a(Activity activity, c options, String appId, String... zoneIds) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        a.activity = activity;
        a.appId = appId;
        return true;
    }

    public static boolean a(final String zoneId, final h listener) {
        if (activity == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestNotFilled(new n(zoneId));
                }
            });
            return false;
        }
        Placements.request(activity, "adcolony", zoneId, null, new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement placement) {
                listener.onRequestFilled(new g(zoneId, placement, listener));
            }

            @Override
            public void onFailed(boolean invalidRequest) {
                listener.onRequestNotFilled(new n(zoneId));
            }
        });
        return true;
    }

    public static boolean a(l rewardListener) {
        a.rewardListener = rewardListener;
        return true;
    }
}
