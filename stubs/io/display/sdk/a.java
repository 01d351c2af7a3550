// Stand-in for a display.io ad provider: builds the served ad (an interstitial whose markup is the
// placement's title and whose click opens its landing page) and preloads it.
package io.display.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import adnetwork.Placements;
import unnamed.AdLoadListener;
import unnamed.AdUnit;
import unnamed.LoadException;
import unnamed.PlacementException;

public class a {
    private final b request;
    private final Placements.Placement placement;
    private AdLoadListener listener;

    a(b request, Placements.Placement placement) {
        this.request = request;
        this.placement = placement;
    }

    public void a(AdLoadListener listener) {
        this.listener = listener;
    }

    public void a() throws PlacementException {
        d.c().a(request.placement.id).a(request.id);
        AdUnit ad;
        try {
            ad = AdUnit.create(placement.get("title"),
                    new JSONObject().put("type", "interstitial").put("subtype", "static").put("data", new JSONObject()),
                    new JSONObject().put("type", "url").put("url", placement.get("click")));
            ad.setPlacementId(request.placement.id);
            ad.setRequestId(request.id);
            ad.load(request.placement.sdk.context);
        } catch (JSONException | LoadException e) {
            listener.onFailedToLoad();
            return;
        }
        request.ad = ad;
        listener.onLoaded(ad);
    }
}
