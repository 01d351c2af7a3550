package org.galvalor.stark.core.natives;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.CustomNetWorkAdListener;

/**
 * The call-back interface for listening to results of loading native ads.
 */
public interface CustomEventNativeListener extends CustomNetWorkAdListener<BaseStaticNativeAd> {
    /**
     * Sends request result.
     *
     * @param nativeAd The successfully loaded native ad data.
     */
    void onAdLoaded(BaseStaticNativeAd nativeAd);

    /**
     * Sends request error specifying the reason for load failure if available.
     *
     * @param errorCode The error code.
     */
    @Override
    void onAdFailed(AdErrorCode errorCode);
}
