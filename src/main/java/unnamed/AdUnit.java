/*
 * Abstract base for ad units built from server JSON. The static create reads the ad type and
 * subtype, hands construction to the interstitial or banner factory, and flags the result.
 * Subclasses implement load and onImpression. trackImpression records the first impression, and
 * fireTrackers runs the registered trackers once by reusing the preloaded flag. Clicks go either
 * to a context of type e or, otherwise, to a new DioActivity redirect intent. close ends any open
 * OM session, and trackUrl pings a URL on a background task without reading the result.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import io.display.sdk.DioActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdUnit extends BaseAd2 {
    protected io.display.sdk.e host;
    /**
     * Held weakly. dpToPx and handleClick call get() on it directly, so it must be set and its
     * context still alive when they run.
     */
    protected WeakReference<Context> contextRef;
    /**
     * Zero until trackImpression stores the wall-clock millis, which is why hasImpressionTime
     * checks for a positive value.
     */
    protected long impressionTime = 0;
    protected ArrayList<Tracker> trackers = new ArrayList<>();
    protected ImpressionCallback impressionCallback;
    protected CloseCallback closeCallback;
    protected ShowCallback showCallback;
    private int attempts = 0;
    protected OmSession omSession;

    @SuppressWarnings("WeakerAccess")
    public AdUnit(String markup, JSONObject data, JSONObject clickData) {
        this.data = data;
        adMarkup = markup;
        this.clickData = clickData;
    }

    /**
     * Returns null when type is neither interstitial nor banner, or when the factory returns null.
     * It also returns null when data, type or, for those two types, subtype is missing, because
     * the JSONException is only logged. The data key is read first, so its absence fails even for
     * an unknown type.
     */
    @SuppressWarnings("unused")
    public static AdUnit create(String markup, final JSONObject root, final JSONObject clickData) {
        AdUnit ad = null;

        try {
            JSONObject data = root.getJSONObject("data");
            String type = root.getString("type");
            String subtype;

            switch (type) {
                case "interstitial":
                    subtype = root.getString("subtype");
                    ad = InterstitialAdFactory.create(subtype, markup, data, clickData);
                    if (ad != null) ad.interstitial = true;
                    break;
                case "banner":
                    subtype = root.getString("subtype");
                    ad = BannerAdFactory.create(subtype, markup, data, clickData);
                    if (ad != null) {
                        ad.banner = true;
                        // Banners get an impression callback whose onTriggered does nothing.
                        ad.setImpressionCallback(
                                new ImpressionCallback() {
                                    @Override
                                    public void onTriggered() {
                                    }
                                });
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Log.e("io.display.sdk.ads", e.getLocalizedMessage(), e);
        }

        return ad;
    }

    /**
     * Opens the connection and its input stream, then closes the stream in finally. It returns
     * true whenever no IOException escapes, so a false result can only come from the caller's
     * catch.
     */
    private static boolean pingUrl(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        InputStream ins = connection.getInputStream();

        try {
            connection.connect();
        } finally {
            ins.close();
        }

        return true;
    }

    /**
     * The task's Boolean result is never read. A malformed URL is logged, and no request is made.
     */
    public static void trackUrl(String url) {
        try {
            URL url2 = new URL(url);
            UrlLoadTask task = new UrlLoadTask();

            // From API 11, execute runs tasks one at a time, so the shared thread pool is named
            // explicitly to let several pings run in parallel.
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{url2});
            } else {
                task.execute(new URL[]{url2});
            }
        } catch (MalformedURLException e) {
            Log.e("io.display.sdk.ads", e.getLocalizedMessage());
        }
    }

    protected int dpToPx(int dp) {
        // Unit 1 is TypedValue's dip unit, so the dp value is scaled by display density and
        // truncated by the cast. For example, 15 dp at density 1.5 gives 22.5, which becomes 22
        // px.
        return (int) TypedValue.applyDimension(1, dp, this.contextRef.get().getResources().getDisplayMetrics());
    }

    protected void setOmSession(OmSession session) {
        omSession = session;
    }

    public void setCloseCallback(CloseCallback callback) {
        closeCallback = callback;
    }

    @SuppressWarnings("rawtypes")
    public void setImpressionCallback(ImpressionCallback callback) {
        impressionCallback = callback;
    }

    public void addTracker(Tracker tracker) {
        trackers.add(tracker);
    }

    @Override
    protected void prepare(Context ctx) throws PrepareException {

    }

    protected void setType(String type) {
        this.type = type;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public abstract void load(Context context) throws LoadException;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * The listener is told first, then the click is routed. Any exception, including one from a
     * cleared context, goes to ExceptionLogger instead of propagating to the caller.
     */
    @SuppressWarnings("unused")
    protected void handleClick(String url) {
        try {
            if (this.listener != null) this.listener.onClicked(this);

            // optString yields a default when type is absent, so such clicks take the plain-URL
            // branches below.
            String clickType = this.clickData.optString("type");

            if (contextRef.get() instanceof io.display.sdk.e) {
                if ("app".equals(clickType)) {
                    ((io.display.sdk.e) contextRef.get()).a(url,
                            this.clickData.optString("id"),
                            this.clickData.optString("cpn"));

                } else {
                    ((io.display.sdk.e) contextRef.get()).a(url);
                }
            } else {
                Intent dio = new Intent(contextRef.get(), DioActivity.class);
                dio.putExtra("clk", url);
                dio.putExtra("cmd", "redirect");

                if ("app".equals(clickType)) {
                    dio.putExtra("appId", this.clickData.optString("id"));
                    dio.putExtra("cpnId", this.clickData.optString("cpn"));
                }

                // NEW_TASK lets startActivity work when the stored context is not an Activity.
                dio.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contextRef.get().startActivity(dio);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public void onLoaded() throws LoadException {

    }

    /**
     * The first call sets preloaded, which isPreloaded and show2 read, and runs onFired on each
     * tracker in insertion order. Later calls do nothing, so trackers added afterwards never fire.
     */
    protected void fireTrackers() {
        if (!this.preloaded) {
            this.preloaded = true;
            Iterator i = this.trackers.iterator();

            while (i.hasNext()) {
                Tracker t = (Tracker) i.next();
                t.onFired();
            }
        }
    }

    @SuppressWarnings("unused")
    public int getWidth() {
        // optInt gives 0 when the key is missing, and getHeight works the same way.
        return this.data.optInt("w");
    }

    @SuppressWarnings("unused")
    public int getHeight() {
        return this.data.optInt("h");
    }

    /**
     * The OM session is finished and then dropped, so a second close skips it. The
     * PlacementException from the placement lookup is logged, not thrown.
     */
    public void close() {
        if (this.listener != null) listener.onClosed(this);
        if (omSession != null) {
            Log.i("io.display.sdk.ads", "OM session finish");
            omSession.finish();
            omSession = null;
        }
        try {
            io.display.sdk.d.c().a(this.placementId).b(this.requestId);
        } catch (PlacementException e) {
            Log.e("io.display.sdk.ads", e.getLocalizedMessage(), e);
        }
    }

    @SuppressWarnings("unused")
    public void release() {
        if (this.host != null) this.host = null;
        if (this.contextRef != null && this.contextRef.get() != null) this.contextRef = null;
        this.closeCallback = null;
    }

    @SuppressWarnings("unused")
    public void onResume() {

    }

    @SuppressWarnings("unused")
    public void onPause() {

    }

    protected abstract void onImpression();
    public boolean hasImpressionTime() {return impressionTime > 0;}

    /**
     * shown is set before onImpression runs, so a re-entrant or repeated call is ignored. Because
     * show2 refuses ads with shown set, an ad cannot be shown again after its impression.
     */
    protected void trackImpression() {
        if (!shown) {
            Log.d("io.display.sdk.ads", "Impression event on placement " + placementId);
            impressionTime = System.currentTimeMillis();
            shown = true;
            onImpression();
            OmManager.getInstance().registerImpression(omSession);
            if (listener != null) listener.onShown(this);
        }
    }

    public abstract static class CloseCallback {
        public abstract void onClose();
    }

    @SuppressWarnings({"rawtypes", "RedundantSuppression"})
    public abstract static class ImpressionCallback {
        public abstract void onTriggered();
    }

    /**
     * addTracker only stores trackers. Of these hooks, only onFired is called here, from
     * fireTrackers.
     */
    public abstract static class Tracker {
        @SuppressWarnings("EmptyMethod")
        public abstract void onAdded();

        public void onRemoved() {

        }

        @SuppressWarnings("EmptyMethod")
        public abstract void onFired();
    }

    public abstract static class ShowCallback {
        @SuppressWarnings("EmptyMethod")
        public abstract void onShow();
    }

    /**
     * Uses a raw AsyncTask. doInBackground casts its params to URL[], which trackUrl supplies, and
     * only the first URL is pinged.
     */
    protected static class UrlLoadTask extends AsyncTask {
        protected Boolean loadUrl(URL... url) {
            boolean loaded;

            try {
                loaded = AdUnit.pingUrl(url[0]);
            } catch (IOException e) {
                loaded = false;
            }

            return loaded;
        }

        protected Object doInBackground(Object[] params) {
            return this.loadUrl((URL[]) params);
        }
    }
}
