// Stand-in for com.applovin.api.AppLovinHelper (the native-ad helper library the AppLovin native
// adapter uses): loads a native zone of the stand-in service (com.applovin.internal.Zones).
package com.applovin.api;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.api.entity.AppLovinAd;
import com.applovin.internal.Zones;

public class AppLovinHelper {

    public interface AdCallback {
        void onAdFailed(AdError error);

        void onAdLoaded(AppLovinAd ad);
    }

    public void loadAd(Context context, String placementId, final AdCallback callback) {
        if (TextUtils.isEmpty(placementId)) {
            callback.onAdFailed(new AdError(AdError.INVALID_PARAMETER));
            return;
        }
        Zones.request(context, placementId, "native", new Zones.Callback() {
            @Override
            public void onServed(Zones.Zone zone) {
                callback.onAdLoaded(new AppLovinAd(zone));
            }

            @Override
            public void onFailed(int errorCode) {
                callback.onAdFailed(new AdError(AdError.NO_FILL));
            }
        });
    }
}
