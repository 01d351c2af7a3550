// Stand-in for the Google Mobile Ads service side (part of the com.google.android.gms.ads stand-in):
// the ad units the stand-in SDK can serve, read at each request from gma_ad_units.properties in
// the app's files dir, as the service's configuration, by the shared adnetwork.Placements. Keys
// are "<ad unit id>.<field>": .format (native, interstitial, rewarded or banner), .headline, .body,
// .cta, .advertiser, .app_id, .icon, .image, .click, .reward.type, .reward.amount, .duration.ms.
package com.google.android.gms.ads.internal;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.regex.Pattern;

import adnetwork.Placements;

public final class AdUnits {
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private static final String UNITS_FILE = "gma_ad_units.properties";

    private AdUnits() {
    }

    public interface Callback {
        void onServed(Unit unit);

        void onFailed(int errorCode);
    }

    /**
     * Answers a request on the main thread, as the SDK's callbacks come: a malformed id or a unit
     * of another format is an invalid request, an unknown unit has no fill.
     */
    public static void request(Context context, String adUnitId, String format, final Callback callback) {
        final boolean malformed = adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches();
        Placements.answer(context, UNITS_FILE, adUnitId + ".", format, new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement placement) {
                if (malformed) {
                    onFailed(true);
                } else {
                    callback.onServed(new Unit(placement));
                }
            }

            @Override
            public void onFailed(boolean invalidRequest) {
                callback.onFailed(malformed || invalidRequest ? AdRequest.ERROR_CODE_INVALID_REQUEST
                        : AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Unit extends Placements.Placement {
        Unit(Placements.Placement served) {
            super(served);
        }

        /**
         * A click on the unit: the listener is told, and the unit's landing page, if it has one, is
         * opened, which leaves the app.
         */
        public void click(Context context, AdListener adListener) {
            if (adListener != null) {
                adListener.onAdClicked();
            }
            if (openClick(context) && adListener != null) {
                adListener.onAdLeftApplication();
            }
        }
    }
}
