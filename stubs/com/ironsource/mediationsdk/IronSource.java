// Stand-in for com.ironsource.mediationsdk.IronSource (IronSource mediation SDK), the members the
// game adapters call. What it serves is read from ironsource_ad_units.properties in the app's
// files dir, as the service's configuration: "<app key>.<ad unit>.headline" lists an ad unit
// (rewarded_video, interstitial or banner) for that app key, "<app key>.rewarded_video.duration.ms"
// is how long the video must run to earn its reward. An app key that was not initialised for a
// unit, or a unit not listed, has no fill. Callbacks come on the main thread; full-screen ads are
// shown in FullScreenAdActivity. A rewarded_video or interstitial unit may instead be served by a
// network adapter: "<app key>.<ad unit>.provider" names its provider (InMobi: the app's
// com.ironsource.adapters.inmobi.InMobiAdapter, found by name as the mediation finds adapters) and
// "<app key>.<ad unit>.provider.<key>" are the provider's settings (InMobi: accountId, placementId).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import adnetwork.BaseAdScreen;

/**
 * Unlike the IronSource SDK, which takes its ad units and ads from its servers, fill here depends
 * only on the local properties file and on the network adapters that the file names.
 */
public class IronSource {
    /**
     * Codes 1 and 2 are this stub's own, whereas the SDK reports a show with no ad ready as error
     * 509.
     */
    public static final int ERROR_NOT_INITIALISED = 1;
    public static final int ERROR_NO_FILL = 2;
    private static final String UNITS_FILE = "ironsource_ad_units.properties";

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final EnumSet<AD_UNIT> INITIALISED = EnumSet.noneOf(AD_UNIT.class);
    private static Context context;
    private static String appKey;
    private static boolean consent;
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static String rewardedVideo;
    private static String interstitial;
    private static final Map<String, AbstractAdapter> ADAPTERS = new HashMap<>();
    private static AbstractAdapter rewardedVideoAdapter;
    private static AbstractAdapter interstitialAdapter;
    private static JSONObject rewardedVideoConfig;
    private static JSONObject interstitialConfig;
    private static boolean interstitialAdapterReady;
    private static boolean interstitialLoadPending;

    /**
     * Another app key, or another app, starts the SDK afresh.
     */
    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        if (!key.equals(appKey) || context != activity.getApplicationContext()) {
            context = activity.getApplicationContext();
            INITIALISED.clear();
            rewardedVideo = null;
            interstitial = null;
            ADAPTERS.clear();
            rewardedVideoAdapter = null;
            interstitialAdapter = null;
            interstitialAdapterReady = false;
        }
        appKey = key;
        for (AD_UNIT unit : adUnits) {
            if (!INITIALISED.add(unit)) {
                continue;
            }
            AbstractAdapter adapter = adapter(unit);
            if (unit == AD_UNIT.REWARDED_VIDEO && adapter != null) {
                rewardedVideoAdapter = adapter;
                rewardedVideoConfig = config(unit);
                adapter.initRewardedVideo(activity, key, null, rewardedVideoConfig, REWARDED_VIDEO_SMASH);
            } else if (unit == AD_UNIT.REWARDED_VIDEO) {
                loadRewardedVideo();
            } else if (unit == AD_UNIT.INTERSTITIAL && adapter != null) {
                interstitialAdapter = adapter;
                interstitialConfig = config(unit);
                adapter.initInterstitial(activity, key, null, interstitialConfig, INTERSTITIAL_SMASH);
            }
        }
    }

    /**
     * The adapter of the provider a unit names, started once per provider by its static
     * startAdapter(name); null when the unit names none, or the app has no adapter for it.
     */
    private static AbstractAdapter adapter(AD_UNIT unit) {
        String name = settings().getProperty(appKey + "." + unit.name().toLowerCase() + ".provider");
        if (name == null) {
            return null;
        }
        if (!ADAPTERS.containsKey(name)) {
            try {
                ADAPTERS.put(name, (AbstractAdapter) Class.forName("com.ironsource.adapters."
                        + name.toLowerCase(Locale.ROOT) + "." + name + "Adapter")
                        .getMethod("startAdapter", String.class).invoke(null, name));
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return ADAPTERS.get(name);
    }

    private static JSONObject config(AD_UNIT unit) {
        String prefix = appKey + "." + unit.name().toLowerCase() + ".provider.";
        Properties settings = settings();
        JSONObject config = new JSONObject();
        try {
            for (String key : settings.stringPropertyNames()) {
                if (key.startsWith(prefix)) {
                    config.put(key.substring(prefix.length()), settings.getProperty(key));
                }
            }
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        return config;
    }

    public static void setConsent(boolean consentGiven) {
        consent = consentGiven;
        for (AbstractAdapter adapter : ADAPTERS.values()) {
            adapter.setConsent(consentGiven);
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        if (rewardedVideoAdapter != null) {
            return rewardedVideoAdapter.isRewardedVideoAvailable(rewardedVideoConfig);
        }
        return rewardedVideo != null;
    }

    public static boolean isInterstitialReady() {
        if (interstitialAdapter != null) {
            return interstitialAdapter.isInterstitialReady(interstitialConfig);
        }
        return interstitial != null;
    }

    /**
     * The headline of a unit listed for the app key, or null.
     */
    static String find(AD_UNIT unit) {
        if (!INITIALISED.contains(unit)) {
            return null;
        }
        return settings().getProperty(appKey + "." + unit.name().toLowerCase() + ".headline");
    }

    /**
     * Reads the file afresh on each call, so a changed file counts from the next lookup, whereas
     * the SDK gets its settings from its servers at init.
     */
    private static Properties settings() {
        Properties units = new Properties();
        File file = context.getFileStreamPath(UNITS_FILE);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                units.load(in);
            } catch (IOException ignored) {
                // an unreadable file serves nothing
            }
        }
        return units;
    }

    static IronSourceError error(AD_UNIT unit) {
        return INITIALISED.contains(unit) ? new IronSourceError(ERROR_NO_FILL, "No fill")
                : new IronSourceError(ERROR_NOT_INITIALISED, unit + " not initialised");
    }

    /**
     * Rewarded videos load by themselves once their unit is initialised, and again after each
     * show; the listener hears when one becomes available or not.
     */
    private static void loadRewardedVideo() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                rewardedVideo = find(AD_UNIT.REWARDED_VIDEO);
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideo != null);
                }
            }
        });
    }

    public static void showRewardedVideo() {
        if (rewardedVideoAdapter != null) {
            rewardedVideoAdapter.showRewardedVideo(rewardedVideoConfig, REWARDED_VIDEO_SMASH);
            return;
        }
        final RewardedVideoListener listener = rewardedVideoListener;
        if (rewardedVideo == null) {
            listener.onRewardedVideoAdShowFailed(error(AD_UNIT.REWARDED_VIDEO));
            return;
        }
        final String headline = rewardedVideo;
        rewardedVideo = null;
        final Runnable videoEnded = new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdEnded();
                // Hands an empty Placement, whereas the SDK's Placement carries the placement's
                // name and its reward's name and amount.
                listener.onRewardedVideoAdRewarded(new Placement());
            }
        };
        FullScreenAdActivity.show(context, new BaseAdScreen.Ad(headline) {
            @Override
            public void onShown(Activity activity) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
                // The end and the reward fire after the listed duration, not when a video finishes
                // playing as in the SDK. With 30000 listed, they come 30 s after the screen shows,
                // unless onClosed removes the callback first. With no entry, the default of 0 ms
                // posts them at once.
                long duration = Long.parseLong(settings().getProperty(
                        appKey + ".rewarded_video.duration.ms", "0").trim());
                HANDLER.postDelayed(videoEnded, duration);
            }

            @Override
            public void onClicked(Activity activity) {
                listener.onRewardedVideoAdClicked(new Placement());
            }

            @Override
            public void onClosed() {
                HANDLER.removeCallbacks(videoEnded);
                listener.onRewardedVideoAdClosed();
                listener.onRewardedVideoAvailabilityChanged(false);
                loadRewardedVideo();
            }
        });
    }

    /**
     * An adapter's interstitial loads once the adapter has started it.
     */
    public static void loadInterstitial() {
        if (interstitialAdapter != null) {
            interstitialLoadPending = !interstitialAdapterReady;
            if (interstitialAdapterReady) {
                interstitialAdapter.loadInterstitial(interstitialConfig, INTERSTITIAL_SMASH);
            }
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                interstitial = find(AD_UNIT.INTERSTITIAL);
                if (interstitialListener == null) {
                    return;
                } else if (interstitial != null) {
                    interstitialListener.onInterstitialAdReady();
                } else {
                    interstitialListener.onInterstitialAdLoadFailed(error(AD_UNIT.INTERSTITIAL));
                }
            }
        });
    }

    public static void showInterstitial() {
        if (interstitialAdapter != null) {
            interstitialAdapter.showInterstitial(interstitialConfig, INTERSTITIAL_SMASH);
            return;
        }
        final InterstitialListener listener = interstitialListener;
        if (interstitial == null) {
            listener.onInterstitialAdShowFailed(error(AD_UNIT.INTERSTITIAL));
            return;
        }
        String headline = interstitial;
        interstitial = null;
        FullScreenAdActivity.show(context, new BaseAdScreen.Ad(headline) {
            @Override
            public void onShown(Activity activity) {
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
            }

            @Override
            public void onClicked(Activity activity) {
                listener.onInterstitialAdClicked();
            }

            @Override
            public void onClosed() {
                listener.onInterstitialAdClosed();
            }
        });
    }

    /**
     * A rewarded video adapter's news, handed to the app's listener; after a close the adapter
     * fetches the next video.
     */
    private static final RewardedVideoSmashListener REWARDED_VIDEO_SMASH = new RewardedVideoSmashListener() {
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(error);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            rewardedVideoListener.onRewardedVideoAdOpened();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            rewardedVideoListener.onRewardedVideoAdClosed();
            rewardedVideoAdapter.fetchRewardedVideo(rewardedVideoConfig);
        }

        @Override
        public void onRewardedVideoAdClicked() {
            rewardedVideoListener.onRewardedVideoAdClicked(new Placement());
        }

        @Override
        public void onRewardedVideoAdRewarded() {
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
        }
    };

    /**
     * An interstitial adapter's news, handed to the app's listener.
     */
    private static final InterstitialSmashListener INTERSTITIAL_SMASH = new InterstitialSmashListener() {
        @Override
        public void onInterstitialInitSuccess() {
            interstitialAdapterReady = true;
            if (interstitialLoadPending) {
                loadInterstitial();
            }
        }

        @Override
        public void onInterstitialInitFailed(IronSourceError error) {
            if (interstitialLoadPending && interstitialListener != null) {
                interstitialListener.onInterstitialAdLoadFailed(error);
            }
        }

        @Override
        public void onInterstitialAdReady() {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdReady();
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdLoadFailed(error);
            }
        }

        @Override
        public void onInterstitialAdOpened() {
            interstitialListener.onInterstitialAdOpened();
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            interstitialListener.onInterstitialAdShowSucceeded();
        }

        @Override
        public void onInterstitialAdClosed() {
            interstitialListener.onInterstitialAdClosed();
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            interstitialListener.onInterstitialAdShowFailed(error);
        }

        @Override
        public void onInterstitialAdClicked() {
            interstitialListener.onInterstitialAdClicked();
        }
    };

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Fills the banner with the unit listed for the app key, or tells its listener of the failure;
     * no banner, nothing to fill.
     */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        if (banner == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (banner.destroyed) {
                    return;
                }
                String headline = find(AD_UNIT.BANNER);
                if (headline == null) {
                    banner.listener.onBannerAdLoadFailed(error(AD_UNIT.BANNER));
                    return;
                }
                banner.removeAllViews();
                // Where the SDK puts the network's ad view, this stub adds a text view of the
                // headline, sized from the banner's dp width and height times the screen density.
                TextView content = new TextView(banner.getContext());
                content.setText(headline);
                float density = banner.getResources().getDisplayMetrics().density;
                banner.addView(content, new IronSourceBannerLayout.LayoutParams(
                        (int) (banner.size.width * density), (int) (banner.size.height * density)));
                banner.listener.onBannerAdLoaded();
            }
        });
    }

    /**
     * A destroyed banner loses its content and is filled no more.
     */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
        banner.removeAllViews();
    }
}
