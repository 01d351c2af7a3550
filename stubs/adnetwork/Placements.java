// Stand-in for the ad networks' service side, shared by the network SDK stand-ins in stubs/
// (StartApp, AdColony, Vungle, Tapjoy, InMobi, Smaato, display.io, YouAPPi): the placements each
// network serves, read at each request from ad_placements.properties in the app's files dir, as
// the services' configuration. Keys are "<network>.<placement id>.<field>": .format (one or more
// of interstitial, rewarded, native, banner, comma separated), .title, .text, .icon, .image,
// .rating, .click (landing page), .duration.ms (video length; a rewarded ad is earned when it has
// run). A placement of another format is an invalid request, an unlisted one has no fill.
// The SDK stand-ins with a settings file of their own (Google Mobile Ads, Audience Network,
// AppLovin, MoPub) have it read and answered here too (answer, read).
package adnetwork;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

public final class Placements {
    private static final String FILE = "ad_placements.properties";

    private Placements() {
    }

    public interface Callback {
        void onServed(Placement placement);

        /**
         * @param invalidRequest the placement serves another format (else: no fill)
         */
        void onFailed(boolean invalidRequest);
    }

    /**
     * Answers a request on the main thread, as the SDKs' callbacks come; a null format takes any.
     */
    public static void request(Context context, String network, String placementId, String format, Callback callback) {
        answer(context, FILE, network + "." + placementId + ".", format, callback);
    }

    /**
     * As request, for the placement whose keys start with prefix in the given file of the app's
     * files dir.
     */
    public static void answer(final Context context, final String file, final String prefix,
                              final String format, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Placement placement = read(context, file, prefix);
                if (placement == null) {
                    callback.onFailed(false);
                } else if (format != null && !placement.serves(format)) {
                    callback.onFailed(true);
                } else {
                    callback.onServed(placement);
                }
            }
        });
    }

    public static Placement find(Context context, String network, String placementId) {
        return read(context, FILE, network + "." + placementId + ".");
    }

    /**
     * The placement whose keys start with prefix in the file, or null when it lists no format.
     */
    public static Placement read(Context context, String file, String prefix) {
        Properties all = new Properties();
        File settings = context.getApplicationContext().getFileStreamPath(file);
        if (settings.isFile()) {
            try (InputStream in = new FileInputStream(settings)) {
                all.load(in);
            } catch (IOException ignored) {
                // an unreadable file serves nothing
            }
        }
        return all.getProperty(prefix + "format") == null ? null : new Placement(prefix, all);
    }

    public static class Placement {
        private final String prefix;
        private final Properties properties;

        Placement(String prefix, Properties properties) {
            this.prefix = prefix;
            this.properties = properties;
        }

        /**
         * The served placement as an SDK's own type.
         */
        protected Placement(Placement served) {
            this(served.prefix, served.properties);
        }

        public String get(String field) {
            return properties.getProperty(prefix + field);
        }

        public long getLong(String field) {
            String value = get(field);
            return value == null ? 0 : Long.parseLong(value.trim());
        }

        public int getInt(String field) {
            String value = get(field);
            return value == null ? 0 : Integer.parseInt(value.trim());
        }

        public boolean serves(String format) {
            return Arrays.asList(get("format").split("\\s*,\\s*")).contains(format);
        }

        /**
         * Opens the landing page, if the placement has one, which leaves the app.
         */
        public boolean openClick(Context context) {
            String click = get("click");
            if (TextUtils.isEmpty(click)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(click));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        /**
         * The creative of a banner: its title; a tap runs onClick.
         */
        public View bannerView(Context context, View.OnClickListener onClick) {
            TextView view = new TextView(context);
            view.setText(get("title"));
            view.setOnClickListener(onClick);
            return view;
        }
    }
}
