// Stand-in for com.applovin.adview.AppLovinIncentivizedInterstitial (AppLovin SDK): preloads a
// rewarded zone and plays it once in AppLovinInterstitialActivity; the video is fully watched
// when it has run its length (.duration.ms) before it is closed, and only then is the reward
// (.reward.amount, .reward.currency) verified.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.internal.Zones;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import adnetwork.BaseAdScreen;

/**
 * Only userRewardVerified is ever called on the reward listener here, whereas the SDK also reports
 * rejected, over-quota and failed-validation rewards through the other methods.
 */
public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final Context context;
    private Zones.Zone loaded;
    private Activity shown;

    private AppLovinIncentivizedInterstitial(String zoneId, Context context) {
        this.zoneId = zoneId;
        this.context = context.getApplicationContext();
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk.getApplicationContext());
    }

    /**
     * The default rewarded zone, which the stand-in service lists as "default".
     */
    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial("default", context);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        Zones.request(context, zoneId, "rewarded", new Zones.Callback() {
            @Override
            public void onServed(Zones.Zone zone) {
                loaded = zone;
                if (listener != null) {
                    listener.adReceived(zone);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loaded != null;
    }

    /**
     * The display, playback and click listeners are called without null checks here, so each must
     * be given, unlike the SDK, which takes null for any of them.
     */
    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     final AppLovinAdClickListener clickListener) {
        if (loaded == null) {
            return;
        }
        final Zones.Zone zone = loaded;
        loaded = null;
        final Handler handler = new Handler(Looper.getMainLooper());
        final boolean[] watched = new boolean[1];
        final long[] started = new long[1];
        final Runnable ended = new Runnable() {
            @Override
            public void run() {
                watched[0] = true;
            }
        };
        BaseAdScreen.show(context, AppLovinInterstitialActivity.class, new Zones.Presentation(zone) {
            @Override
            public void onShown(Activity activity) {
                shown = activity;
                displayListener.adDisplayed(zone);
                playbackListener.videoPlaybackBegan(zone);
                started[0] = android.os.SystemClock.uptimeMillis();
                handler.postDelayed(ended, zone.getLong("duration.ms"));
            }

            @Override
            public void onClicked(Activity activity) {
                clickListener.adClicked(zone);
                zone.open(activity);
            }

            @Override
            public void onClosed() {
                shown = null;
                handler.removeCallbacks(ended);
                long duration = zone.getLong("duration.ms");
                double percent = watched[0] || duration == 0 ? 100
                        : Math.min(100, 100.0 * (android.os.SystemClock.uptimeMillis() - started[0]) / duration);
                playbackListener.videoPlaybackEnded(zone, percent, watched[0]);
                if (watched[0]) {
                    Map<String, String> reward = new HashMap<>();
                    reward.put("amount", zone.get("reward.amount"));
                    reward.put("currency", zone.get("reward.currency"));
                    rewardListener.userRewardVerified(zone, reward);
                }
                displayListener.adHidden(zone);
            }
        }, true);
    }

    public void dismiss() {
        if (shown != null) {
            shown.finish();
        }
    }
}
