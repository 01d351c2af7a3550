/*
 * Receives the outcome of load: the loaded InterstitialWrapperAd itself on success, an AdErrorCode
 * on failure.
 */
package org.galvalor.stark.openapi;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoaderWrapperListener;

public interface InterstitialWrapperAdLisener extends AdLoaderWrapperListener<InterstitialWrapperAd> {
    void onAdLoaded(InterstitialWrapperAd interstitialWrapperAd);

    @Override
    void onAdFail(AdErrorCode adErrorCode);
}
