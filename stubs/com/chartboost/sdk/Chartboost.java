// Stand-in for com.chartboost.sdk.Chartboost (Chartboost SDK): caches and shows the locations
// listed in chartboost_locations.properties in the app's files dir, read at each cache request as
// the service's configuration. Keys are "<location>.<field>": .format (interstitial or rewarded),
// .headline, .click, .reward.amount, .duration.ms (how long a rewarded video runs). Caching needs
// the session that startWithAppId opens.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import adnetwork.BaseAdScreen;

public final class Chartboost {
    private static final Map<String, Impression> CACHED = new HashMap<>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Context appContext;
    private static Activity hostActivity;
    private static ChartboostDelegate delegate;

    public enum CBPIDataUseConsent {
        UNKNOWN, NO_BEHAVIORAL, YES_BEHAVIORAL
    }

    private Chartboost() {
    }

    /**
     * The app id and signature are ignored here, unlike the SDK, which starts its session with
     * them.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        appContext = activity.getApplicationContext();
        hostActivity = activity;
    }

    /**
     * The body is empty in this stub, unlike the SDK, where the flag decides whether Chartboost
     * tracks activity lifecycle callbacks itself.
     */
    public static void setActivityCallbacks(boolean enabled) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
        hostActivity = activity;
    }

    public static void onStart(Activity activity) {
        hostActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (hostActivity == activity) {
            hostActivity = null;
        }
    }

    /**
     * The body is empty in this stub, unlike the SDK, which sets how much it logs.
     */
    public static void setLoggingLevel(CBLogging.Level level) {
    }

    /**
     * The stand-in serves the same locations whatever the consent.
     */
    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent dataUseConsent) {
    }

    public static void cacheInterstitial(String location) {
        cache(location, "interstitial");
    }

    public static boolean hasInterstitial(String location) {
        return has(location, "interstitial");
    }

    public static void showInterstitial(String location) {
        show(location, "interstitial");
    }

    public static void cacheRewardedVideo(String location) {
        cache(location, "rewarded");
    }

    public static boolean hasRewardedVideo(String location) {
        return has(location, "rewarded");
    }

    public static void showRewardedVideo(String location) {
        show(location, "rewarded");
    }

    private static boolean has(String location, String format) {
        Impression impression = CACHED.get(location);
        return impression != null && impression.format.equals(format);
    }

    private static void cache(final String location, final String format) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                boolean rewarded = "rewarded".equals(format);
                if (appContext == null || TextUtils.isEmpty(location)) {
                    failed(location, rewarded, appContext == null
                            ? CBError.CBImpressionError.SESSION_NOT_STARTED : CBError.CBImpressionError.INVALID_LOCATION);
                    return;
                }
                Properties locations = new Properties();
                File file = appContext.getFileStreamPath("chartboost_locations.properties");
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file)) {
                        locations.load(in);
                    } catch (IOException ignored) {
                        // an unreadable file serves nothing
                    }
                }
                if (!format.equals(locations.getProperty(location + ".format"))) {
                    failed(location, rewarded, CBError.CBImpressionError.NO_AD_FOUND);
                    return;
                }
                CACHED.put(location, new Impression(location, format, locations));
                if (delegate != null) {
                    if (rewarded) {
                        delegate.didCacheRewardedVideo(location);
                    } else {
                        delegate.didCacheInterstitial(location);
                    }
                }
            }
        });
    }

    private static void failed(String location, boolean rewarded, CBError.CBImpressionError error) {
        if (delegate == null) {
            return;
        }
        if (rewarded) {
            delegate.didFailToLoadRewardedVideo(location, error);
        } else {
            delegate.didFailToLoadInterstitial(location, error);
        }
    }

    /**
     * A cached impression is shown once, in CBImpressionActivity over the host activity.
     */
    private static void show(String location, String format) {
        if (!has(location, format)) {
            return;
        }
        BaseAdScreen.show(hostActivity != null ? hostActivity : appContext, CBImpressionActivity.class,
                CACHED.remove(location), false);
    }

    static final class Impression extends BaseAdScreen.Ad {
        private final String location;
        private final String format;
        private final Properties properties;
        private boolean completed;
        private final Runnable complete = new Runnable() {
            @Override
            public void run() {
                completed = true;
            }
        };

        Impression(String location, String format, Properties properties) {
            super(properties.getProperty(location + ".headline"));
            this.location = location;
            this.format = format;
            this.properties = properties;
        }

        String get(String field) {
            return properties.getProperty(location + "." + field);
        }

        private boolean rewarded() {
            return "rewarded".equals(format);
        }

        @Override
        public void onShown(Activity activity) {
            if (rewarded()) {
                String duration = get("duration.ms");
                HANDLER.postDelayed(complete, duration == null ? 0 : Long.parseLong(duration.trim()));
            }
            if (delegate == null) {
                return;
            }
            if (rewarded()) {
                delegate.didDisplayRewardedVideo(location);
            } else {
                delegate.didDisplayInterstitial(location);
            }
        }

        @Override
        public void onClicked(Activity activity) {
            if (delegate != null) {
                if (rewarded()) {
                    delegate.didClickRewardedVideo(location);
                } else {
                    delegate.didClickInterstitial(location);
                }
            }
            String click = get("click");
            if (!TextUtils.isEmpty(click)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(click)));
            }
        }

        @Override
        public void onClosed() {
            HANDLER.removeCallbacks(complete);
            if (delegate == null) {
                return;
            }
            if (rewarded()) {
                if (completed) {
                    String amount = get("reward.amount");
                    delegate.didCompleteRewardedVideo(location, amount == null ? 0 : Integer.parseInt(amount.trim()));
                }
                delegate.didCloseRewardedVideo(location);
                delegate.didDismissRewardedVideo(location);
            } else {
                delegate.didDismissInterstitial(location);
            }
        }
    }
}
