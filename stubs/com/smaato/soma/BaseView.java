// Stand-in for the Smaato SOMA SDK's ad view base: its settings, its load, its end.
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseView extends FrameLayout implements AdDownloaderInterface {
    private final AdSettings adSettings = new AdSettings();
    protected boolean destroyed;

    public BaseView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public abstract void asyncLoadNewBanner();

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
