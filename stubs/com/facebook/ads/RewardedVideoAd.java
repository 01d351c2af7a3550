// Stand-in for com.facebook.ads.RewardedVideoAd (Audience Network SDK): loads a rewarded
// placement and plays it once in AudienceNetworkActivity (the shared FullScreenAd); the video is
// completed when it has run its full length (.duration.ms) before the ad is closed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.internal.Placements;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completed = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onRewardedVideoCompleted();
            }
        }
    };

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId, "rewarded");
    }

    @Override
    void shown(Placements.Placement placement) {
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
        handler.postDelayed(completed, placement.getLong("duration.ms"));
    }

    @Override
    void closed() {
        handler.removeCallbacks(completed);
        if (listener != null) {
            listener.onRewardedVideoClosed();
        }
    }
}
