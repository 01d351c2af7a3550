// Stand-in for the YouAPPi SDK's interstitial video: loads its ad unit and plays it once in the
// ad network stand-in's screen: the video runs for the unit's .duration.ms, then its end card
// shows until the screen is closed.
package com.youappi.sdk.ads;

import android.app.Activity;
import android.content.Context;

import com.youappi.sdk.YAErrorCode;

import adnetwork.AdScreen;
import adnetwork.Placements;

public class YAInterstitialVideoAd {
    private final Context context;
    private final String adUnitId;
    private InterstitialVideoAdListener listener;
    private Placements.Placement loaded;

    public interface InterstitialVideoAdListener {
        void onLoadSuccess(String adUnitId);

        void onLoadFailure(String adUnitId, YAErrorCode errorCode, Exception e);

        void onShowFailure(String adUnitId, YAErrorCode errorCode, Exception e);

        void onAdStarted(String adUnitId);

        void onAdEnded(String adUnitId);

        void onAdClick(String adUnitId);

        void onAdLeftApplication(String adUnitId);

        void onVideoStart(String adUnitId);

        void onVideoEnd(String adUnitId);

        void onVideoSkipped(String adUnitId, int elapsedTimeInSeconds);

        void onCardShow(String adUnitId);

        void onCardClose(String adUnitId);
    }

    public YAInterstitialVideoAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialVideoAdListener(InterstitialVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Placements.request(context, "youappi", adUnitId, "interstitial", new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement placement) {
                loaded = placement;
                listener.onLoadSuccess(adUnitId);
            }

            @Override
            public void onFailed(boolean invalidRequest) {
                listener.onLoadFailure(adUnitId, invalidRequest ? YAErrorCode.INVALID_REQUEST : YAErrorCode.NO_FILL, null);
            }
        });
    }

    public boolean isAvailable() {
        return loaded != null;
    }

    public void show() {
        if (loaded == null) {
            return;
        }
        final long started = System.currentTimeMillis();
        AdScreen.show(context, new AdScreen.Presentation(loaded) {
            @Override
            public void onShown() {
                listener.onAdStarted(adUnitId);
                listener.onVideoStart(adUnitId);
            }

            @Override
            public void onClicked(Activity activity) {
                listener.onAdClick(adUnitId);
                if (placement.openClick(activity)) {
                    listener.onAdLeftApplication(adUnitId);
                }
            }

            @Override
            public void onCompleted() {
                listener.onVideoEnd(adUnitId);
                listener.onCardShow(adUnitId);
            }

            @Override
            public void onClosed(boolean completed) {
                if (completed) {
                    listener.onCardClose(adUnitId);
                } else {
                    listener.onVideoSkipped(adUnitId, (int) ((System.currentTimeMillis() - started) / 1000));
                }
                listener.onAdEnded(adUnitId);
            }
        });
        loaded = null;
    }
}
