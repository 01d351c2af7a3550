// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd (Google Mobile Ads SDK, legacy
// rewarded API): only its presence and the instance type are used.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
}
