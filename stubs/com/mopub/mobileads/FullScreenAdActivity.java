// Stand-in for the MoPub SDK's full-screen ad activity, on the shared adnetwork.BaseAdScreen:
// shows the headline of a rewarded video or interstitial; a tap on it is a click, leaving it
// (back) closes the ad.
package com.mopub.mobileads;

import com.mopub.common.AdUnits;

import adnetwork.BaseAdScreen;

public class FullScreenAdActivity extends BaseAdScreen {

    static void show(BaseAdScreen.Ad ad) {
        show(AdUnits.context(), FullScreenAdActivity.class, ad, true);
    }
}
