// Stand-in for com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener (IronSource mediation
// SDK): what a network adapter tells the mediation of its rewarded video.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedVideoSmashListener {
    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdShowFailed(IronSourceError error);

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdClicked();

    void onRewardedVideoAdRewarded();
}
