/*
 * Callbacks the shared delegate forwards for interstitial events, each keyed by the placement id
 * the SDK reported as its location.
 */
package org.galvalor.stark.chartboost.adapter;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostInterAdListener {

    void onAdLoadSuccess(String placementId);

    void onAdOpen(String placementId);

    void onAdFail(String placementId, CBError.CBImpressionError error);

    void onAdsClick(String placementId);

    void onAdsClose(String placementId);

}
