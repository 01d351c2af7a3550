// Stand-in for a display.io placement: its ad requests, the last one kept while its ad is unshown.
package io.display.sdk;

import java.util.HashMap;
import java.util.Map;

import unnamed.BaseAd2;
import unnamed.PlacementException;

public class h {
    final d sdk;
    final String id;
    private final Map<String, b> requests = new HashMap<>();
    private b last;

    h(d sdk, String id) {
        this.sdk = sdk;
        this.id = id;
    }

    /**
     * Whether the last request is still open (its ad not shown and closed).
     */
    public boolean b() {
        return last != null;
    }

    public b c() throws PlacementException {
        if (last == null) {
            throw new PlacementException("no open request on placement " + id);
        }
        return last;
    }

    public b a() {
        last = new b(this);
        requests.put(last.id, last);
        return last;
    }

    /**
     * Checks that the request is one of this placement's open requests.
     */
    public void a(String requestId) throws PlacementException {
        if (!requests.containsKey(requestId)) {
            throw new PlacementException("no request " + requestId + " on placement " + id);
        }
    }

    /**
     * Ends a request once its ad has closed.
     */
    public void b(String requestId) {
        b request = requests.remove(requestId);
        if (request == last) {
            last = null;
        }
    }

    BaseAd2 ad(String requestId) {
        b request = requests.get(requestId);
        return request == null ? null : request.ad;
    }
}
