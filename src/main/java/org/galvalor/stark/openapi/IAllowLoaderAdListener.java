package org.galvalor.stark.openapi;

/**
 * Host veto: asked whether a source may load for a position and ad type.
 */
public interface IAllowLoaderAdListener {
    boolean isAllowLoaderAd(String adPosition, String adSource, StarkAdType adType);
}
