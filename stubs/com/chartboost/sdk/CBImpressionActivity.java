// Stand-in for com.chartboost.sdk.CBImpressionActivity (Chartboost SDK): the activity in which
// interstitials and rewarded videos are shown, on the shared adnetwork.BaseAdScreen.
package com.chartboost.sdk;

import adnetwork.BaseAdScreen;

public class CBImpressionActivity extends BaseAdScreen {
}
