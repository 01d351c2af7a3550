// Stand-in for the Google Mobile Ads service side (part of the com.google.android.gms.ads stand-in):
// the ad units the stand-in SDK can serve, read at each request from gma_ad_units.properties in
// the app's files dir, as the service's configuration. Keys are "<ad unit id>.<field>": .format
// (native, interstitial, rewarded or banner), .headline, .body, .cta, .advertiser, .app_id, .icon,
// .image, .click, .reward.type, .reward.amount, .duration.ms.
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

public final class AdUnits {
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private static final String UNITS_FILE = "gma_ad_units.properties";

    private AdUnits() {
    }

    public interface Callback {
        void onServed(Unit unit);

        void onFailed(int errorCode);
    }

    /**
     * Answers a request on the main thread, as the SDK's callbacks come: a malformed id or a unit
     * of another format is an invalid request, an unknown unit has no fill.
     */
    public static void request(final Context context, final String adUnitId, final String format, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) {
                    callback.onFailed(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                Unit unit = find(context, adUnitId);
                if (unit == null) {
                    callback.onFailed(AdRequest.ERROR_CODE_NO_FILL);
                } else if (!format.equals(unit.get("format"))) {
                    callback.onFailed(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    callback.onServed(unit);
                }
            }
        });
    }

    static Unit find(Context context, String adUnitId) {
        Properties units = new Properties();
        File file = context.getFileStreamPath(UNITS_FILE);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                units.load(in);
            } catch (IOException ignored) {
                // an unreadable file serves nothing
            }
        }
        return units.getProperty(adUnitId + ".format") == null ? null : new Unit(adUnitId, units);
    }

    public static final class Unit {
        private final String id;
        private final Properties properties;

        Unit(String id, Properties properties) {
            this.id = id;
            this.properties = properties;
        }

        public String get(String field) {
            return properties.getProperty(id + "." + field);
        }

        public int getInt(String field) {
            String value = get(field);
            return value == null ? 0 : Integer.parseInt(value.trim());
        }

        /**
         * A click on the unit: the listener is told, and the unit's landing page, if it has one, is
         * opened, which leaves the app.
         */
        public void click(Context context, AdListener adListener) {
            if (adListener != null) {
                adListener.onAdClicked();
            }
            String click = get("click");
            if (!TextUtils.isEmpty(click)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(click));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (adListener != null) {
                    adListener.onAdLeftApplication();
                }
            }
        }
    }
}
