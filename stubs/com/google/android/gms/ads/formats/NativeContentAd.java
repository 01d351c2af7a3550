// Stand-in for com.google.android.gms.ads.formats.NativeContentAd (Google Mobile Ads SDK): type only.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
}
