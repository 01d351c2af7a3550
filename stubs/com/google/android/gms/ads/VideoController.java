// Stand-in for com.google.android.gms.ads.VideoController (Google Mobile Ads SDK): type only.
package com.google.android.gms.ads;

public final class VideoController {
}
