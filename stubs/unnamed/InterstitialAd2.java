// Stand-in for the display.io SDK's interstitial ad unit (its name is lost in the app's build):
// preloaded when loaded, then rendered by the SDK's activity, which reports its impression and
// its click.
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class InterstitialAd2 extends AdUnit {

    public InterstitialAd2(String markup, JSONObject data, JSONObject clickData) {
        super(markup, data, clickData);
    }

    @Override
    public void load(Context context) throws LoadException {
        contextRef = new WeakReference<>(context);
        fireTrackers();
    }

    @Override
    protected void onImpression() {
    }

    public void render(io.display.sdk.e activity) {
        host = activity;
        contextRef = new WeakReference<Context>(activity);
        trackImpression();
    }

    public void click() {
        handleClick(clickData.optString("url"));
    }
}
