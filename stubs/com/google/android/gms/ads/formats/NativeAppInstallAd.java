// Stand-in for com.google.android.gms.ads.formats.NativeAppInstallAd (Google Mobile Ads SDK): type only.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
}
