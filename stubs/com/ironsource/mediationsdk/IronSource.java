// Stand-in for com.ironsource.mediationsdk.IronSource (IronSource mediation SDK), the members the
// game adapters call. What it serves is read from ironsource_ad_units.properties in the app's
// files dir, as the service's configuration: "<app key>.<ad unit>.headline" lists an ad unit
// (rewarded_video, interstitial or banner) for that app key, "<app key>.rewarded_video.duration.ms"
// is how long the video must run to earn its reward. An app key that was not initialised for a
// unit, or a unit not listed, has no fill. Callbacks come on the main thread; full-screen ads are
// shown in FullScreenAdActivity.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Properties;

public class IronSource {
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

    /**
     * Another app key, or another app, starts the SDK afresh.
     */
    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        if (!key.equals(appKey) || context != activity.getApplicationContext()) {
            context = activity.getApplicationContext();
            INITIALISED.clear();
            rewardedVideo = null;
            interstitial = null;
        }
        appKey = key;
        for (AD_UNIT unit : adUnits) {
            if (INITIALISED.add(unit) && unit == AD_UNIT.REWARDED_VIDEO) {
                loadRewardedVideo();
            }
        }
    }

    public static void setConsent(boolean consentGiven) {
        consent = consentGiven;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideo != null;
    }

    public static boolean isInterstitialReady() {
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
                listener.onRewardedVideoAdRewarded(new Placement());
            }
        };
        FullScreenAdActivity.show(context, new FullScreenAdActivity.Presentation(headline) {
            @Override
            void onShown() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
                long duration = Long.parseLong(settings().getProperty(
                        appKey + ".rewarded_video.duration.ms", "0").trim());
                HANDLER.postDelayed(videoEnded, duration);
            }

            @Override
            void onClicked() {
                listener.onRewardedVideoAdClicked(new Placement());
            }

            @Override
            void onClosed() {
                HANDLER.removeCallbacks(videoEnded);
                listener.onRewardedVideoAdClosed();
                listener.onRewardedVideoAvailabilityChanged(false);
                loadRewardedVideo();
            }
        });
    }

    public static void loadInterstitial() {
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
        final InterstitialListener listener = interstitialListener;
        if (interstitial == null) {
            listener.onInterstitialAdShowFailed(error(AD_UNIT.INTERSTITIAL));
            return;
        }
        String headline = interstitial;
        interstitial = null;
        FullScreenAdActivity.show(context, new FullScreenAdActivity.Presentation(headline) {
            @Override
            void onShown() {
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
            }

            @Override
            void onClicked() {
                listener.onInterstitialAdClicked();
            }

            @Override
            void onClosed() {
                listener.onInterstitialAdClosed();
            }
        });
    }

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
                String headline = find(AD_UNIT.BANNER);
                if (headline == null) {
                    banner.listener.onBannerAdLoadFailed(error(AD_UNIT.BANNER));
                    return;
                }
                banner.removeAllViews();
                TextView content = new TextView(banner.getContext());
                content.setText(headline);
                float density = banner.getResources().getDisplayMetrics().density;
                banner.addView(content, new IronSourceBannerLayout.LayoutParams(
                        (int) (banner.size.width * density), (int) (banner.size.height * density)));
                banner.listener.onBannerAdLoaded();
            }
        });
    }
}
