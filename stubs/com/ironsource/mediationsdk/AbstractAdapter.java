// Stand-in for com.ironsource.mediationsdk.AbstractAdapter (IronSource mediation SDK): the base of
// a network adapter that the mediation finds by its provider's name (see IronSource.adapter) and
// drives through these calls.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import org.json.JSONObject;

public abstract class AbstractAdapter {
    private final String providerName;

    public AbstractAdapter(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

    /**
     * The mediation's adapter debug switch, which the app does not turn on.
     */
    public boolean isAdaptersDebugEnabled() {
        // Fixed false in this stub; the SDK returns the value set through
        // IronSource.setAdaptersDebug.
        return false;
    }

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    public abstract void initRewardedVideo(Activity activity, String appKey, String userId, JSONObject config,
                                           RewardedVideoSmashListener listener);

    public abstract void fetchRewardedVideo(JSONObject config);

    public abstract boolean isRewardedVideoAvailable(JSONObject config);

    public abstract void showRewardedVideo(JSONObject config, RewardedVideoSmashListener listener);

    public abstract void initInterstitial(Activity activity, String appKey, String userId, JSONObject config,
                                          InterstitialSmashListener listener);

    public abstract void loadInterstitial(JSONObject config, InterstitialSmashListener listener);

    public abstract void showInterstitial(JSONObject config, InterstitialSmashListener listener);

    public abstract boolean isInterstitialReady(JSONObject config);

    public abstract void initBanners(Activity activity, String appKey, String userId, JSONObject config,
                                     BannerSmashListener listener);

    public abstract void loadBanner(IronSourceBannerLayout banner, JSONObject config, BannerSmashListener listener);

    public abstract void reloadBanner(JSONObject config);

    public abstract void destroyBanner(JSONObject config);

    protected abstract void setConsent(boolean consent);

    public abstract void setAge(int age);

    public abstract void setGender(String gender);
}
