// Stand-in for the StartApp SDK's ad base: a request for one format of the app's placement.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import adnetwork.Placements;

public class Ad {
    protected final Context context;
    protected Placements.Placement placement;

    public Ad(Context context) {
        this.context = context;
    }

    protected void request(String format, final AdEventListener listener) {
        placement = null;
        Placements.request(context, "startapp", StartAppSDK.appId, format, new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement served) {
                placement = served;
                listener.onReceiveAd(Ad.this);
            }

            @Override
            public void onFailed(boolean invalidRequest) {
                listener.onFailedToReceiveAd(Ad.this);
            }
        });
    }
}
