// Stand-in for com.facebook.ads.RewardedVideoAd (Audience Network SDK): loads a rewarded
// placement and plays it once in AudienceNetworkActivity; the video is completed when it has run
// its full length (.duration.ms) before the ad is closed.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.internal.Placements;

public class RewardedVideoAd implements Ad {
    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private Placements.Placement loaded;
    private boolean invalidated;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Placements.request(context, placementId, "rewarded", new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement placement) {
                loaded = placement;
                if (listener != null) {
                    listener.onAdLoaded(RewardedVideoAd.this);
                }
            }

            @Override
            public void onFailed(AdError error) {
                if (listener != null) {
                    listener.onError(RewardedVideoAd.this, error);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded != null && !invalidated;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        invalidated = true;
        final Placements.Placement placement = loaded;
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable completed = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                }
            }
        };
        AudienceNetworkActivity.show(context, new AudienceNetworkActivity.Presentation() {
            @Override
            public String getHeadline() {
                return placement.get("headline");
            }

            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onLoggingImpression(RewardedVideoAd.this);
                }
                handler.postDelayed(completed, placement.getLong("duration.ms"));
            }

            @Override
            public void onClicked(Activity activity) {
                if (listener != null) {
                    listener.onAdClicked(RewardedVideoAd.this);
                }
                placement.open(activity);
            }

            @Override
            public void onClosed() {
                handler.removeCallbacks(completed);
                if (listener != null) {
                    listener.onRewardedVideoClosed();
                }
            }
        });
        return true;
    }

    public void destroy() {
        invalidated = true;
        listener = null;
    }
}
