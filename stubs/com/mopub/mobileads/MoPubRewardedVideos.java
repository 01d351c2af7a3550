// Stand-in for com.mopub.mobileads.MoPubRewardedVideos (MoPub SDK): rewarded videos by ad unit,
// served by AdUnits (format "rewarded") and played in FullScreenAdActivity; the unit's reward is
// earned when the video has run its full length (.duration.ms) before it is closed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.AdUnits;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import adnetwork.BaseAdScreen;

public class MoPubRewardedVideos {
    private static final Map<String, AdUnits.Unit> LOADED = new HashMap<>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener videoListener) {
        listener = videoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        AdUnits.request(null, adUnitId, "rewarded", new AdUnits.Callback() {
            @Override
            public void onServed(AdUnits.Unit unit) {
                LOADED.put(adUnitId, unit);
                // With no listener set, this stub throws here and in the other callbacks, unlike
                // MoPub, which checks the listener for null before calling it.
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }

            @Override
            public void onFailed(MoPubErrorCode errorCode) {
                listener.onRewardedVideoLoadFailure(adUnitId, errorCode);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return LOADED.containsKey(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final AdUnits.Unit unit = LOADED.remove(adUnitId);
        final MoPubRewardedVideoListener videoListener = listener;
        if (unit == null) {
            videoListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable completed = new Runnable() {
            @Override
            public void run() {
                videoListener.onRewardedVideoCompleted(Collections.singleton(adUnitId),
                        new MoPubReward(unit.get("reward.type"), unit.getInt("reward.amount")));
            }
        };
        FullScreenAdActivity.show(new BaseAdScreen.Ad(unit.get("headline")) {
            @Override
            public void onShown(Activity activity) {
                videoListener.onRewardedVideoStarted(adUnitId);
                handler.postDelayed(completed, unit.getInt("duration.ms"));
            }

            @Override
            public void onClicked(Activity activity) {
                videoListener.onRewardedVideoClicked(adUnitId);
            }

            @Override
            public void onClosed() {
                handler.removeCallbacks(completed);
                videoListener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
