// Stand-in for the Audience Network service side (part of the com.facebook.ads stand-in): the
// placements the stand-in SDK can serve, read at each request from fan_placements.properties in
// the app's files dir, as the service's configuration, by the shared adnetwork.Placements. Keys
// are "<placement id>.<field>": .format (interstitial, rewarded, native or banner), .headline,
// .body, .cta, .advertiser, .click, .duration.ms (how long a rewarded video runs).
package com.facebook.ads.internal;

import android.content.Context;

import com.facebook.ads.AdError;

public final class Placements {
    private static final String FILE = "fan_placements.properties";

    private Placements() {
    }

    public interface Callback {
        void onServed(Placement placement);

        void onFailed(AdError error);
    }

    /**
     * Answers on the main thread: a placement that is not listed for the format has no fill.
     */
    public static void request(Context context, String placementId, String format, final Callback callback) {
        adnetwork.Placements.answer(context, FILE, placementId + ".", format, new adnetwork.Placements.Callback() {
            @Override
            public void onServed(adnetwork.Placements.Placement placement) {
                callback.onServed(new Placement(placement));
            }

            @Override
            public void onFailed(boolean invalidRequest) {
                callback.onFailed(new AdError(AdError.NO_FILL_ERROR_CODE));
            }
        });
    }

    public static final class Placement extends adnetwork.Placements.Placement {
        Placement(adnetwork.Placements.Placement served) {
            super(served);
        }

        /**
         * Opens the placement's landing page, if it has one.
         */
        public void open(Context context) {
            openClick(context);
        }
    }
}
