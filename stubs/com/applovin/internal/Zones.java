// Stand-in for the AppLovin ad service (part of the com.applovin stand-in): the zones the
// stand-in SDK can serve, read at each request from applovin_zones.properties in the app's files
// dir, as the service's configuration. Keys are "<zone id>.<field>": .format (interstitial,
// rewarded, banner or native), .headline, .body, .cta, .icon, .image, .click, .reward.amount,
// .reward.currency, .duration.ms (how long a rewarded video runs).
package com.applovin.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class Zones {
    public static final int NO_FILL = 204;
    private static final String FILE = "applovin_zones.properties";

    private Zones() {
    }

    public interface Callback {
        void onServed(Zone zone);

        void onFailed(int errorCode);
    }

    /**
     * Answers on the main thread: a zone that is not listed for the format has no fill.
     */
    public static void request(final Context context, final String zoneId, final String format, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Properties zones = new Properties();
                File file = context.getFileStreamPath(FILE);
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file)) {
                        zones.load(in);
                    } catch (IOException ignored) {
                        // an unreadable file serves nothing
                    }
                }
                if (format.equals(zones.getProperty(zoneId + ".format"))) {
                    callback.onServed(new Zone(zoneId, zones));
                } else {
                    callback.onFailed(NO_FILL);
                }
            }
        });
    }

    /**
     * A served zone, which is also the ad the SDK hands out.
     */
    public static final class Zone implements AppLovinAd {
        private final String id;
        private final Properties properties;

        Zone(String id, Properties properties) {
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

        public void open(Context context) {
            String click = get("click");
            if (!TextUtils.isEmpty(click)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(click));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * What a full-screen ad does while its activity is up.
     */
    public interface Presentation {
        Zone getZone();

        void onShown(Activity activity);

        void onClicked(Activity activity);

        void onClosed();
    }

    /**
     * The full-screen activity of interstitial and rewarded ads (AppLovinInterstitialActivity).
     */
    public static class FullscreenActivity extends Activity {
        private static final Map<String, Presentation> PENDING = new HashMap<>();
        private Presentation presentation;

        public static void show(Context context, Class<? extends FullscreenActivity> activity, Presentation presentation) {
            String key = String.valueOf(System.identityHashCode(presentation));
            PENDING.put(key, presentation);
            context.startActivity(new Intent(context, activity).putExtra("ad", key).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            presentation = PENDING.remove(getIntent().getStringExtra("ad"));
            if (presentation == null) {
                finish();
                return;
            }
            TextView content = new TextView(this);
            content.setText(presentation.getZone().get("headline"));
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentation.onClicked(FullscreenActivity.this);
                }
            });
            setContentView(content);
            presentation.onShown(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            if (presentation != null) {
                presentation.onClosed();
            }
        }
    }
}
