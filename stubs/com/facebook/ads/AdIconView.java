// Stand-in for com.facebook.ads.AdIconView (Audience Network SDK): the slot of a native ad's icon.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context) {
        super(context);
    }
}
