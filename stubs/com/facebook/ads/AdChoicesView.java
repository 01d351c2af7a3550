// Stand-in for com.facebook.ads.AdChoicesView (Audience Network SDK): the "AdChoices" mark of a
// native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
