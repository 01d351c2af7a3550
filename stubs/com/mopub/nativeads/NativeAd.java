// Stand-in for com.mopub.nativeads.NativeAd (MoPub SDK): a loaded native ad. Once prepared on a
// view, its impression is reported when the view is on screen, and a tap on the view is a click
// that opens the landing page.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd {
    private final Context context;
    private final StaticNativeAd ad;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MoPubNativeEventListener listener;
    private boolean impressed;

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    NativeAd(Context context, StaticNativeAd ad) {
        this.context = context;
        this.ad = ad;
    }

    public BaseNativeAd getBaseNativeAd() {
        return ad;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public void prepare(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                ad.unit.openClick(context);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (impressed) {
                    return;
                }
                if (!view.isShown()) {
                    handler.postDelayed(this, 250);
                } else if (listener != null) {
                    impressed = true;
                    listener.onImpression(view);
                }
            }
        });
    }
}
