// Stand-in for the StartApp SDK's banner view: loads the app's banner placement and shows its
// title; a tap is a click that opens the landing page.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class Banner extends FrameLayout {
    private final BannerListener listener;

    public Banner(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void loadAd(int width, int height) {
        // This stub ignores width and height, unlike the StartApp SDK, which requests a banner of
        // that size.
        new BannerRequest(getContext()).load();
    }

    private class BannerRequest extends Ad {
        BannerRequest(Context context) {
            super(context);
        }

        void load() {
            request("banner", new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    removeAllViews();
                    addView(placement.bannerView(getContext(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(Banner.this);
                            placement.openClick(getContext());
                        }
                    }));
                    listener.onReceiveAd(Banner.this);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    listener.onFailedToReceiveAd(Banner.this);
                }
            });
        }
    }
}
