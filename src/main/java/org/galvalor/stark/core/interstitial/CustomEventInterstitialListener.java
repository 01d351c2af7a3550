package org.galvalor.stark.core.interstitial;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.CustomNetWorkAdListener;

/**
 * The interface Custom event interstitial listener.
 */
public interface CustomEventInterstitialListener extends CustomNetWorkAdListener<BaseStaticInterstitialAd> {

    /**
     * On ad loaded.
     *
     * @param BaseStaticInterstitialAd the ad
     */
    public void onAdLoaded(BaseStaticInterstitialAd BaseStaticInterstitialAd);

    /**
     * On ad failed.
     *
     * @param errorCode the error code
     */
    public void onAdFailed(AdErrorCode errorCode);

}
