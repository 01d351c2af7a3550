/*
 * Receives the outcome of a native load: the wrapped NativeAd on success, or an AdErrorCode on
 * failure.
 */
package org.galvalor.stark.openapi;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoaderWrapperListener;

public interface NativeAdListener extends AdLoaderWrapperListener<NativeAd> {
    void onAdLoaded(NativeAd nativeAd);

    @Override
    void onAdFail(AdErrorCode adErrorCode);
}
