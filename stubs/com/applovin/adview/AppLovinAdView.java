// Stand-in for com.applovin.adview.AppLovinAdView (AppLovin SDK): a banner view that loads a
// banner zone, shows its headline and reports its display and clicks (opening .click).
package com.applovin.adview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.internal.Zones;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize adSize;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    public AppLovinAdView(AppLovinAdSize adSize, String zoneId, Context context) {
        super(context);
        this.adSize = adSize;
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /**
     * Each call loads one ad; AppLovin's banner view also refreshes on its own, which this stub
     * never does.
     */
    public void loadNextAd() {
        Zones.request(getContext(), zoneId, "banner", new Zones.Callback() {
            @Override
            public void onServed(final Zones.Zone zone) {
                removeAllViews();
                TextView content = new TextView(getContext());
                content.setText(zone.get("headline"));
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (adSize.getHeight() * getResources().getDisplayMetrics().density)));
                content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.adClicked(zone);
                        }
                        zone.open(getContext());
                    }
                });
                if (loadListener != null) {
                    loadListener.adReceived(zone);
                }
                if (displayListener != null) {
                    displayListener.adDisplayed(zone);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (loadListener != null) {
                    loadListener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    /**
     * Only the listeners are dropped and the shown content stays in place, unlike AppLovin's
     * destroy, which also releases the ad view's rendering.
     */
    public void destroy() {
        loadListener = null;
        displayListener = null;
        clickListener = null;
    }
}
