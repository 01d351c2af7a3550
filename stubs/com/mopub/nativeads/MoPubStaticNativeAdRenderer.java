// Stand-in for com.mopub.nativeads.MoPubStaticNativeAdRenderer (MoPub SDK): the renderer that
// makes a MoPubNative answer with static native ads; the caller binds the views itself.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(Object viewBinder) {
    }
}
