// Stand-in for the YouAPPi SDK (com.youappi.sdk): its start with the app's access token, and its
// interstitial video ads, served by the ad network service stand-in (adnetwork.Placements,
// network "youappi", placement = the ad unit id).
package com.youappi.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.youappi.sdk.ads.YAInterstitialVideoAd;

public class YouAPPi {
    private static YouAPPi instance;
    private final Context context;
    private final boolean personalizedConsent;

    private YouAPPi(Context context, boolean personalizedConsent) {
        this.context = context.getApplicationContext();
        this.personalizedConsent = personalizedConsent;
    }

    /**
     * Without a token the SDK does not start, and getInstance stays null.
     */
    public static void init(Context context, String accessToken, boolean personalizedConsent) {
        if (!TextUtils.isEmpty(accessToken)) {
            instance = new YouAPPi(context, personalizedConsent);
        }
    }

    public static YouAPPi getInstance() {
        return instance;
    }

    public YAInterstitialVideoAd interstitialVideoAd(String adUnitId) {
        return new YAInterstitialVideoAd(context, adUnitId);
    }
}
