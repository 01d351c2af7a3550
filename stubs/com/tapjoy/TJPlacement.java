// Stand-in for a Tapjoy placement: its content is requested, then shown once in the ad network
// stand-in's screen (with the video events for a video of the placement's .duration.ms).
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import adnetwork.AdScreen;
import adnetwork.Placements;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private Placements.Placement content;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        if (Tapjoy.context == null) {
            listener.onRequestFailure(this, new TJError(-1, "not connected"));
            return;
        }
        Placements.request(Tapjoy.context, "tapjoy", name, null, new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement placement) {
                content = placement;
                listener.onRequestSuccess(TJPlacement.this);
                listener.onContentReady(TJPlacement.this);
            }

            @Override
            public void onFailed(boolean invalidRequest) {
                listener.onRequestSuccess(TJPlacement.this);
            }
        });
    }

    public boolean isContentAvailable() {
        return content != null;
    }

    public boolean isContentReady() {
        return content != null;
    }

    public void showContent() {
        if (content == null) {
            return;
        }
        Context host = Tapjoy.activity != null ? Tapjoy.activity : Tapjoy.context;
        AdScreen.show(host, new AdScreen.Presentation(content) {
            @Override
            public void onShown() {
                listener.onContentShow(TJPlacement.this);
                if (videoListener != null) {
                    videoListener.onVideoStart(TJPlacement.this);
                }
            }

            @Override
            public void onCompleted() {
                if (videoListener != null) {
                    videoListener.onVideoComplete(TJPlacement.this);
                }
            }

            @Override
            public void onClosed(boolean completed) {
                listener.onContentDismiss(TJPlacement.this);
            }
        });
        content = null;
    }
}
