/*
 * Holds the state shared by ad types and the show2 path that opens the full-screen ad activity.
 * show2 runs its guards in order: placement lookup, not already shown, preloaded, an
 * InterstitialAd2 instance, and a lock check. It logs and returns at the first guard that fails.
 * Otherwise it prepares the ad on the application context and starts DioActivity or
 * DioTranslucentActivity with the placement, request, markup and a render command.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.display.sdk.DioActivity;
import io.display.sdk.DioTranslucentActivity;

import org.json.JSONObject;

public abstract class BaseAd2 {
    protected String placementId;
    protected String requestId;
    protected String type;
    protected JSONObject data;
    protected JSONObject clickData;
    protected String adMarkup;
    protected boolean ready;
    /**
     * Set by AdUnit.fireTrackers, and show2 requires it.
     */
    protected boolean preloaded = false;
    protected boolean interstitial;
    protected boolean banner;
    protected AdListener2 listener;
    /**
     * Set by AdUnit.trackImpression, and show2 refuses an ad once it is true.
     */
    protected boolean shown = false;
    public boolean isBanner() {return banner;}
    public void setListener(AdListener2 listener) {this.listener = listener;}

    protected abstract void prepare(Context ctx) throws PrepareException;

    @SuppressWarnings("unused")
    public void show2(Context ctx) {
        try {
            io.display.sdk.d.c().a(this.placementId).a(this.requestId);
        } catch (PlacementException e) {
            io.display.sdk.d.c().a(e.getLocalizedMessage(), 2, "io.display.sdk.ads");
            return;
        }

        if (shown) {
            io.display.sdk.d.c().a("trying to call showAd() on an Ad that was already shown.", 2, "io.display.sdk.ads");
            return;
        }

        if (!isPreloaded()) {
            io.display.sdk.d.c().a("trying to call showAd() before preloading an ad. Call loadAd() method first.", 2, "io.display.sdk.ads");
            return;
        }

        if (!(this instanceof InterstitialAd2)) {
            io.display.sdk.d.c().a("trying to call show() on a non-interstitial ad placement", 2, "io.display.sdk.ads");
            return;
        }

        if (!io.display.sdk.d.c().a()) {
            io.display.sdk.d.c().a("Adlock occupied ignoring showAd()", 0, "io.display.sdk.ads");
            return;
        }

        Intent dio;

        try {
            // A PrepareException here skips the intent entirely, so no activity is started.
            prepare(ctx.getApplicationContext());

            String adType = getDisplayType();

            // Any value other than translucent, including normal, falls through to DioActivity.
            // The base class always returns normal.
            switch (adType) {
                case "translucent":
                    dio = new Intent(ctx, DioTranslucentActivity.class);
                    break;
                case "normal":
                default:
                    dio = new Intent(ctx, DioActivity.class);
            }

            dio.putExtra("placementId", this.placementId);
            dio.putExtra("requestId", this.requestId);
            dio.putExtra("ad", this.adMarkup);
            dio.putExtra("cmd", "renderAdComponents");
            // NEW_TASK lets ctx be a non-Activity context.
            dio.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ctx.startActivity(dio);
        } catch (PrepareException e) {
            ExceptionLogger.log(e);
            io.display.sdk.d.c().b();
            io.display.sdk.d.c().a("failed to show ad: " + e.toString(), Log.getStackTraceString(e));
        }
    }

    @SuppressWarnings("WeakerAccess")
    public String getDisplayType() {
        return "normal";
    }

    @SuppressWarnings("unused")
    public boolean isPreloaded() {
        return preloaded;
    }

    @SuppressWarnings("unused")
    public boolean isInterstitial() {
        return interstitial;
    }
}
