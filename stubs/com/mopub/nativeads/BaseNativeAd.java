// Stand-in for com.mopub.nativeads.BaseNativeAd (MoPub SDK): the network's ad inside a NativeAd.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}
