// Stand-in for the ad networks' service side, shared by the network SDK stand-ins in stubs/
// (StartApp, AdColony, Vungle, Tapjoy, InMobi, Smaato, display.io, YouAPPi): the placements each
// network serves, read at each request from ad_placements.properties in the app's files dir, as
// the services' configuration. Keys are "<network>.<placement id>.<field>": .format (one or more
// of interstitial, rewarded, native, banner, comma separated), .title, .text, .icon, .image,
// .rating, .click (landing page), .duration.ms (video length; a rewarded ad is earned when it has
// run). A placement of another format is an invalid request, an unlisted one has no fill.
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
    public static void request(final Context context, final String network, final String placementId,
                               final String format, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Placement placement = find(context, network, placementId);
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
        Properties all = new Properties();
        File file = context.getApplicationContext().getFileStreamPath(FILE);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                all.load(in);
            } catch (IOException ignored) {
                // an unreadable file serves nothing
            }
        }
        String prefix = network + "." + placementId + ".";
        return all.getProperty(prefix + "format") == null ? null : new Placement(prefix, all);
    }

    public static final class Placement {
        private final String prefix;
        private final Properties properties;

        Placement(String prefix, Properties properties) {
            this.prefix = prefix;
            this.properties = properties;
        }

        public String get(String field) {
            return properties.getProperty(prefix + field);
        }

        public long getLong(String field) {
            String value = get(field);
            return value == null ? 0 : Long.parseLong(value.trim());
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
