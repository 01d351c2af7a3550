// Stand-in for the MoPub ad service (part of the com.mopub stand-in): the ad units the stand-in
// SDK serves, read at each request from mopub_ad_units.properties in the app's files dir, as the
// service's configuration. Keys are "<ad unit id>.<field>": .format (rewarded, interstitial,
// banner or native), .headline, .reward.type, .reward.amount, .duration.ms (how long a rewarded
// video runs), and for native ads .title, .text, .cta, .icon, .image, .rating, .privacy.icon,
// .privacy.click; .click is the landing page a tap on a banner or native ad opens.
package com.mopub.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class AdUnits {
    private static final String UNITS_FILE = "mopub_ad_units.properties";
    static Context context;

    private AdUnits() {
    }

    public static Context context() {
        return context;
    }

    public interface Callback {
        void onServed(Unit unit);

        void onFailed(MoPubErrorCode errorCode);
    }

    /**
     * Answers a request on the main thread: no ad unit id, or a unit of another format, is an
     * error; a unit that is not listed has no fill.
     */
    public static void request(Context caller, final String adUnitId, final String format, final Callback callback) {
        if (caller != null) {
            context = caller.getApplicationContext();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Properties units = new Properties();
                File file = context.getFileStreamPath(UNITS_FILE);
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file)) {
                        units.load(in);
                    } catch (IOException ignored) {
                        // an unreadable file serves nothing
                    }
                }
                String unitFormat = units.getProperty(adUnitId + ".format");
                if (TextUtils.isEmpty(adUnitId)) {
                    callback.onFailed(MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else if (unitFormat == null) {
                    callback.onFailed(MoPubErrorCode.NO_FILL);
                } else if (!unitFormat.equals(format)) {
                    callback.onFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                } else {
                    callback.onServed(new Unit(adUnitId, units));
                }
            }
        });
    }

    public static final class Unit {
        public final String id;
        private final Properties properties;

        Unit(String id, Properties properties) {
            this.id = id;
            this.properties = properties;
        }

        public String get(String field) {
            return properties.getProperty(id + "." + field);
        }

        /**
         * Opens the unit's landing page, if it has one.
         */
        public boolean openClick(Context context) {
            String click = get("click");
            if (TextUtils.isEmpty(click)) {
                return false;
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(click)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        public int getInt(String field) {
            String value = get(field);
            return value == null ? 0 : Integer.parseInt(value.trim());
        }
    }
}
