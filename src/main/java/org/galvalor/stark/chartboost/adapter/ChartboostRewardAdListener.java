/*
 * Rewarded-video counterpart of the interstitial callbacks, adding onAdsReward for a completed
 * video; placement ids are the SDK's location strings.
 */
package org.galvalor.stark.chartboost.adapter;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostRewardAdListener {

    void onAdLoadSuccess(String placementId);

    void onAdOpen(String placementId);

    void onAdFail(String placementId, CBError.CBImpressionError error);

    void onAdsClick(String placementId);

    void onAdsReward(String placementId);

    void onAdsClose(String placementId);

}
