// Stand-in for the AppLovin ad service (part of the com.applovin stand-in): the zones the
// stand-in SDK can serve, read at each request from applovin_zones.properties in the app's files
// dir, as the service's configuration, by the shared adnetwork.Placements. Keys are
// "<zone id>.<field>": .format (interstitial, rewarded, banner or native), .headline, .body, .cta,
// .icon, .image, .click, .reward.amount, .reward.currency, .duration.ms (how long a rewarded
// video runs).
package com.applovin.internal;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;

import adnetwork.BaseAdScreen;

public final class Zones {
    public static final int NO_FILL = 204;
    private static final String FILE = "applovin_zones.properties";

    private Zones() {
    }

    public interface Callback {
        void onServed(Zone zone);

        void onFailed(int errorCode);
    }

    /**
     * Answers on the main thread: a zone that is not listed for the format has no fill.
     */
    public static void request(Context context, String zoneId, String format, final Callback callback) {
        adnetwork.Placements.answer(context, FILE, zoneId + ".", format, new adnetwork.Placements.Callback() {
            @Override
            public void onServed(adnetwork.Placements.Placement placement) {
                callback.onServed(new Zone(placement));
            }

            @Override
            public void onFailed(boolean invalidRequest) {
                callback.onFailed(NO_FILL);
            }
        });
    }

    /**
     * A served zone, which is also the ad the SDK hands out.
     */
    public static final class Zone extends adnetwork.Placements.Placement implements AppLovinAd {
        Zone(adnetwork.Placements.Placement served) {
            super(served);
        }

        public void open(Context context) {
            openClick(context);
        }
    }

    /**
     * What a full-screen ad does while its activity (AppLovinInterstitialActivity) is up.
     */
    public abstract static class Presentation extends BaseAdScreen.Ad {
        public Presentation(Zone zone) {
            super(zone.get("headline"));
        }
    }
}
