// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): a banner view that loads
// a banner unit, shows its headline and reports clicks.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.internal.AdUnits;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request argument is ignored in this stub.
     */
    public void loadAd(AdRequest request) {
        // With no ad size set, the unit is requested with a null id instead of loadAd throwing
        // IllegalStateException, as the real AdView does.
        AdUnits.request(getContext(), adSize == null ? null : adUnitId, "banner", new AdUnits.Callback() {
            @Override
            public void onServed(final AdUnits.Unit unit) {
                removeAllViews();
                TextView content = new TextView(getContext());
                content.setText(unit.get("headline"));
                float density = getResources().getDisplayMetrics().density;
                addView(content, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
                content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unit.click(getContext(), adListener);
                    }
                });
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
