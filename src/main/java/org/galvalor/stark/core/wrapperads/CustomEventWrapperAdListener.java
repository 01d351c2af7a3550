/*
 * Receives a load result for a wrapped ad: onAdLoaded with the wrapper on success, or onAdFailed
 * with an error code otherwise.
 */
package org.galvalor.stark.core.wrapperads;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.CustomNetWorkAdListener;

public interface CustomEventWrapperAdListener extends CustomNetWorkAdListener<BaseStaticaAdsWrapper> {

    public void onAdLoaded(BaseStaticaAdsWrapper interstitialAdsWrapper);

    @Override
    public void onAdFailed(AdErrorCode errorCode);

}
