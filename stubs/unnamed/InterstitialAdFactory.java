// Stand-in for the display.io SDK's interstitial factory (its name is lost in the app's build).
package unnamed;

import org.json.JSONObject;

public class InterstitialAdFactory {
    public static AdUnit create(String subtype, String markup, JSONObject data, JSONObject clickData) {
        return new InterstitialAd2(markup, data, clickData);
    }
}
