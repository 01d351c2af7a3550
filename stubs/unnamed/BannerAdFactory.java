// Stand-in for the display.io SDK's banner factory (its name is lost in the app's build): the
// stand-in serves interstitial placements only, so no banner is made.
package unnamed;

import org.json.JSONObject;

public class BannerAdFactory {
    public static AdUnit create(String subtype, String markup, JSONObject data, JSONObject clickData) {
        return null;
    }
}
