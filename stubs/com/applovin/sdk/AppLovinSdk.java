// Stand-in for com.applovin.sdk.AppLovinSdk (AppLovin SDK): the SDK instance and its ad service,
// which loads from the zones the stand-in serves (com.applovin.internal.Zones).
package com.applovin.sdk;

import android.content.Context;

import com.applovin.internal.Zones;

public final class AppLovinSdk {
    private static AppLovinSdk instance;
    private Context context;

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initializeSdk(Context context) {
        getInstance(context);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        // the process has one application; a test's new one takes the place of the last
        instance.context = context.getApplicationContext();
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public AppLovinAdService getAdService() {
        return new AppLovinAdService() {
            @Override
            public void loadNextAdForZoneId(String zoneId, final AppLovinAdLoadListener listener) {
                Zones.request(context, zoneId, "interstitial", new Zones.Callback() {
                    @Override
                    public void onServed(Zones.Zone zone) {
                        listener.adReceived(zone);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        listener.failedToReceiveAd(errorCode);
                    }
                });
            }
        };
    }
}
