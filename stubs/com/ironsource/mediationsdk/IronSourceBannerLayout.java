// Stand-in for com.ironsource.mediationsdk.IronSourceBannerLayout (IronSource mediation SDK): the
// banner's view; IronSource.loadBanner fills it, and a click on it is reported to its listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    final ISBannerSize size;
    BannerListener listener;
    boolean destroyed;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && getChildCount() > 0) {
                    listener.onBannerAdClicked();
                }
            }
        });
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    public ISBannerSize getSize() {
        return size;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
