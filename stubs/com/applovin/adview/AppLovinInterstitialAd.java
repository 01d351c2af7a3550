// Stand-in for com.applovin.adview.AppLovinInterstitialAd (AppLovin SDK): the dialog that shows a
// loaded interstitial in AppLovinInterstitialActivity.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.internal.Zones;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

import adnetwork.BaseAdScreen;

public final class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    /**
     * The sdk argument is ignored in this stub, unlike the SDK, where the dialog belongs to that
     * instance. showAndRender casts the ad to Zones.Zone, so it takes only ads this stub served.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, final Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdClickListener clickListener;
            private AppLovinAdDisplayListener displayListener;
            private Activity shown;

            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
                clickListener = listener;
            }

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            @Override
            public void showAndRender(final AppLovinAd ad) {
                BaseAdScreen.show(context, AppLovinInterstitialActivity.class, new Zones.Presentation((Zones.Zone) ad) {
                    @Override
                    public void onShown(Activity activity) {
                        shown = activity;
                        if (displayListener != null) {
                            displayListener.adDisplayed(ad);
                        }
                    }

                    @Override
                    public void onClicked(Activity activity) {
                        if (clickListener != null) {
                            clickListener.adClicked(ad);
                        }
                        ((Zones.Zone) ad).open(activity);
                    }

                    @Override
                    public void onClosed() {
                        shown = null;
                        if (displayListener != null) {
                            displayListener.adHidden(ad);
                        }
                    }
                }, true);
            }

            @Override
            public void dismiss() {
                if (shown != null) {
                    shown.finish();
                }
            }
        };
    }
}
