// Stand-in for com.chartboost.sdk.ChartboostDelegate (Chartboost SDK): the app's callbacks, each a
// no-op until overridden.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * The SDK's delegate also has callbacks such as didCloseInterstitial, shouldRequestInterstitial
 * and shouldDisplayInterstitial.
 */
public abstract class ChartboostDelegate {
    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCacheRewardedVideo(String location) {
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    }

    public void didDisplayRewardedVideo(String location) {
    }

    public void didClickRewardedVideo(String location) {
    }

    public void didDismissRewardedVideo(String location) {
    }

    public void didCloseRewardedVideo(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }
}
