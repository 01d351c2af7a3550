// Stand-in for a display.io ad request of a placement: sent to the ad network service stand-in,
// it answers with an ad provider or no ads.
package io.display.sdk;

import java.util.UUID;

import adnetwork.Placements;
import unnamed.AdRequestListener;
import unnamed.BaseAd2;

public class b {
    final h placement;
    final String id = UUID.randomUUID().toString();
    private AdRequestListener listener;
    BaseAd2 ad;

    b(h placement) {
        this.placement = placement;
    }

    public void a(AdRequestListener listener) {
        this.listener = listener;
    }

    public void a() {
        Placements.request(placement.sdk.context, "display", placement.id, "interstitial", new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement served) {
                listener.onAdReceived(new a(b.this, served));
            }

            @Override
            public void onFailed(boolean invalidRequest) {
                listener.onNoAds();
            }
        });
    }
}
