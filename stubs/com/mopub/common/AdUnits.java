// Stand-in for the MoPub ad service (part of the com.mopub stand-in): the ad units the stand-in
// SDK serves, read at each request from mopub_ad_units.properties in the app's files dir, as the
// service's configuration, by the shared adnetwork.Placements. Keys are "<ad unit id>.<field>":
// .format (rewarded, interstitial, banner or native), .headline, .reward.type, .reward.amount,
// .duration.ms (how long a rewarded video runs), and for native ads .title, .text, .cta, .icon,
// .image, .rating, .privacy.icon, .privacy.click; .click is the landing page a tap on a banner or
// native ad opens.
package com.mopub.common;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;

import adnetwork.Placements;

public final class AdUnits {
    private static final String UNITS_FILE = "mopub_ad_units.properties";
    static Context context;

    private AdUnits() {
    }

    public static Context context() {
        return context;
    }

    public interface Callback {
        void onServed(Unit unit);

        void onFailed(MoPubErrorCode errorCode);
    }

    /**
     * Answers a request on the main thread: no ad unit id, or a unit of another format, is an
     * error; a unit that is not listed has no fill.
     */
    public static void request(Context caller, final String adUnitId, String format, final Callback callback) {
        if (caller != null) {
            context = caller.getApplicationContext();
        }
        Placements.answer(context, UNITS_FILE, adUnitId + ".", format, new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement placement) {
                if (TextUtils.isEmpty(adUnitId)) {
                    onFailed(false);
                } else {
                    callback.onServed(new Unit(adUnitId, placement));
                }
            }

            @Override
            public void onFailed(boolean invalidRequest) {
                callback.onFailed(TextUtils.isEmpty(adUnitId) ? MoPubErrorCode.MISSING_AD_UNIT_ID
                        : invalidRequest ? MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR : MoPubErrorCode.NO_FILL);
            }
        });
    }

    public static final class Unit extends Placements.Placement {
        public final String id;

        Unit(String id, Placements.Placement served) {
            super(served);
            this.id = id;
        }
    }
}
