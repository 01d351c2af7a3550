// Stand-in for com.google.android.gms.ads.AdActivity (Google Mobile Ads SDK): the full-screen
// activity in which interstitial and rewarded ads are shown, on the shared adnetwork.BaseAdScreen.
package com.google.android.gms.ads;

import android.content.Context;

import adnetwork.BaseAdScreen;

public class AdActivity extends BaseAdScreen {

    public static void show(Context context, BaseAdScreen.Ad ad) {
        show(context, AdActivity.class, ad, false);
    }
}
