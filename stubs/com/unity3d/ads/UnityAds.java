// Stand-in for com.unity3d.ads.UnityAds (Unity Ads SDK): after initialize, the placements listed
// in unity_ads_placements.properties in the app's files dir are ready, read as the game's
// configuration: game.id, the game they belong to, and "<placement>.<field>": .format
// (interstitial or rewarded), .headline, .click, .duration.ms (how long the video runs; closed
// before that it is skipped). The game id must be a number, and the file's.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.services.ads.adunit.AdUnitActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class UnityAds {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Show> SHOWING = new HashMap<>();
    private static IUnityAdsListener listener;
    private static boolean initialized;

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum PlacementState {
        READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL
    }

    private UnityAds() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Answers on the main thread: each listed placement becomes ready; a game id that is not a
     * number is an invalid argument, another game's id fails to initialise.
     */
    public static void initialize(Activity activity, final String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(gameId) || !TextUtils.isDigitsOnly(gameId)) {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "invalid game id " + gameId);
                    return;
                }
                Properties placements = placements();
                if (!gameId.equals(placements.getProperty("game.id"))) {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "unknown game id " + gameId);
                    return;
                }
                initialized = true;
                for (String key : placements.stringPropertyNames()) {
                    if (key.endsWith(".format")) {
                        listener.onUnityAdsReady(key.substring(0, key.length() - ".format".length()));
                    }
                }
            }
        });
    }

    /**
     * The game's placements, read through the process's application, as the SDK reads its files.
     */
    private static Properties placements() {
        Properties placements = new Properties();
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return placements;
        }
        File file = context.getFileStreamPath("unity_ads_placements.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                placements.load(in);
            } catch (IOException ignored) {
                // an unreadable file serves nothing
            }
        }
        return placements;
    }

    public static boolean isReady() {
        if (!initialized) {
            return false;
        }
        for (String key : placements().stringPropertyNames()) {
            if (key.endsWith(".format") && isReady(key.substring(0, key.length() - ".format".length()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A listed placement is ready, except while it is showing.
     */
    public static boolean isReady(String placementId) {
        return initialized && placementId != null && !SHOWING.containsKey(placementId)
                && placements().getProperty(placementId + ".format") != null;
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + placementId + " is not ready");
            return;
        }
        SHOWING.put(placementId, new Show(placementId, placements()));
        activity.startActivity(new Intent(activity, AdUnitActivity.class).putExtra("placement", placementId));
    }

    public static Show takeShow(String placementId) {
        return SHOWING.get(placementId);
    }

    /**
     * One showing of a placement's video.
     */
    public static final class Show {
        private final String placementId;
        private final Properties properties;
        private boolean completed;
        private final Runnable complete = new Runnable() {
            @Override
            public void run() {
                completed = true;
            }
        };

        Show(String placementId, Properties properties) {
            this.placementId = placementId;
            this.properties = properties;
        }

        public String get(String field) {
            return properties.getProperty(placementId + "." + field);
        }

        public void started() {
            String duration = get("duration.ms");
            HANDLER.postDelayed(complete, duration == null ? 0 : Long.parseLong(duration.trim()));
            listener.onUnityAdsStart(placementId);
        }

        public void clicked(Activity activity) {
            if (listener instanceof IUnityAdsExtendedListener) {
                ((IUnityAdsExtendedListener) listener).onUnityAdsClick(placementId);
            }
            String click = get("click");
            if (!TextUtils.isEmpty(click)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(click)));
            }
        }

        public void finished() {
            HANDLER.removeCallbacks(complete);
            SHOWING.remove(placementId);
            listener.onUnityAdsFinish(placementId, completed ? FinishState.COMPLETED : FinishState.SKIPPED);
        }
    }
}
