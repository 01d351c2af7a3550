// Stand-in for the StartApp SDK's native ad request: loads the app's native placement as one ad.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {

    public StartAppNativeAd(Context context) {
        super(context);
    }

    public boolean loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        request("native", listener);
        return true;
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        ArrayList<NativeAdDetails> ads = new ArrayList<>();
        if (placement != null) {
            ads.add(new NativeAdDetails(context, placement));
        }
        return ads;
    }
}
