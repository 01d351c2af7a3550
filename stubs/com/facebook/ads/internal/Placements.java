// Stand-in for the Audience Network service side (part of the com.facebook.ads stand-in): the
// placements the stand-in SDK can serve, read at each request from fan_placements.properties in
// the app's files dir, as the service's configuration. Keys are "<placement id>.<field>": .format
// (interstitial, rewarded, native or banner), .headline, .body, .cta, .advertiser, .click,
// .duration.ms (how long a rewarded video runs).
package com.facebook.ads.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.ads.AdError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Placements {
    private static final String FILE = "fan_placements.properties";

    private Placements() {
    }

    public interface Callback {
        void onServed(Placement placement);

        void onFailed(AdError error);
    }

    /**
     * Answers on the main thread: a placement that is not listed for the format has no fill.
     */
    public static void request(final Context context, final String placementId, final String format, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Properties placements = new Properties();
                File file = context.getFileStreamPath(FILE);
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file)) {
                        placements.load(in);
                    } catch (IOException ignored) {
                        // an unreadable file serves nothing
                    }
                }
                if (format.equals(placements.getProperty(placementId + ".format"))) {
                    callback.onServed(new Placement(placementId, placements));
                } else {
                    callback.onFailed(new AdError(AdError.NO_FILL_ERROR_CODE));
                }
            }
        });
    }

    public static final class Placement {
        private final String id;
        private final Properties properties;

        Placement(String id, Properties properties) {
            this.id = id;
            this.properties = properties;
        }

        public String get(String field) {
            return properties.getProperty(id + "." + field);
        }

        public long getLong(String field) {
            String value = get(field);
            return value == null ? 0 : Long.parseLong(value.trim());
        }

        /**
         * Opens the placement's landing page, if it has one.
         */
        public void open(Context context) {
            String click = get("click");
            if (!TextUtils.isEmpty(click)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(click));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
