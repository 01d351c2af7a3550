// Stand-in for com.facebook.ads.AudienceNetworkActivity (Audience Network SDK): the full-screen
// activity in which interstitial and rewarded ads are shown, on the shared adnetwork.BaseAdScreen;
// Back closes it unless an interceptor takes it.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adnetwork.BaseAdScreen;

public class AudienceNetworkActivity extends BaseAdScreen {
    private final List<BackButtonInterceptor> interceptors = new ArrayList<>();

    public interface BackButtonInterceptor {
        boolean interceptBackButton();
    }

    static void show(Context context, BaseAdScreen.Ad ad) {
        show(context, AudienceNetworkActivity.class, ad, true);
    }

    public void addBackButtonInterceptor(BackButtonInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public void onBackPressed() {
        for (BackButtonInterceptor interceptor : interceptors) {
            if (interceptor.interceptBackButton()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
