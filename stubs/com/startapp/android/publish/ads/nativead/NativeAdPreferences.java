// Stand-in for the StartApp SDK's native request preferences (the defaults: one ad).
package com.startapp.android.publish.ads.nativead;

public class NativeAdPreferences {
}
