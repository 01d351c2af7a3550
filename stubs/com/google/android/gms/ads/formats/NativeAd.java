// Stand-in for com.google.android.gms.ads.formats.NativeAd (Google Mobile Ads SDK, legacy native
// formats): base type and the image asset type shared with UnifiedNativeAd.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
