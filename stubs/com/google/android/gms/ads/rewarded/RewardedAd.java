// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads SDK): loads a
// rewarded unit and plays it in AdActivity; the reward of the unit is earned when the video has
// run its full length (.duration.ms) before the ad is closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.AdUnits;

import adnetwork.BaseAdScreen;

public class RewardedAd {
    private final Context context;
    private final String adUnitId;
    private AdUnits.Unit loadedUnit;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    /**
     * The AdRequest is ignored in this stub, so the unit served depends only on the ad unit id and
     * the "rewarded" format; the SDK builds its request from it.
     */
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        AdUnits.request(context, adUnitId, "rewarded", new AdUnits.Callback() {
            @Override
            public void onServed(AdUnits.Unit unit) {
                loadedUnit = unit;
                callback.onRewardedAdLoaded();
            }

            @Override
            public void onFailed(int errorCode) {
                callback.onRewardedAdFailedToLoad(errorCode);
            }
        });
    }

    public boolean isLoaded() {
        return loadedUnit != null;
    }

    /**
     * With nothing loaded, or when shown a second time, this stub returns without calling the
     * callback, whereas the SDK reports onRewardedAdFailedToShow with ERROR_CODE_NOT_READY or
     * ERROR_CODE_AD_REUSED.
     */
    public void show(Activity activity, final RewardedAdCallback callback) {
        if (loadedUnit == null) {
            return;
        }
        final AdUnits.Unit unit = loadedUnit;
        loadedUnit = null;
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable videoCompleted = new Runnable() {
            @Override
            public void run() {
                callback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return unit.getInt("reward.amount");
                    }

                    @Override
                    public String getType() {
                        return unit.get("reward.type");
                    }
                });
            }
        };
        AdActivity.show(activity, new BaseAdScreen.Ad(unit.get("headline")) {
            @Override
            public void onShown(Activity adActivity) {
                callback.onRewardedAdOpened();
                handler.postDelayed(videoCompleted, unit.getInt("duration.ms"));
            }

            @Override
            public void onClosed() {
                handler.removeCallbacks(videoCompleted);
                callback.onRewardedAdClosed();
            }
        });
    }
}
