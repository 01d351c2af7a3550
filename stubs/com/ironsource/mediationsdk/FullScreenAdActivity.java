// Stand-in for the IronSource mediation SDK's full-screen ad activity, on the shared
// adnetwork.BaseAdScreen: shows the headline of a rewarded video or interstitial; a tap on it is
// a click, leaving it (back) closes the ad.
package com.ironsource.mediationsdk;

import android.content.Context;

import adnetwork.BaseAdScreen;

public class FullScreenAdActivity extends BaseAdScreen {

    static void show(Context context, BaseAdScreen.Ad ad) {
        show(context, FullScreenAdActivity.class, ad, true);
    }
}
