package org.galvalor.stark.core.reward;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.CustomNetWorkAdListener;

/**
 * Implementations of {@link BaseStaticRewardAd} use this interface to notify the SDK of
 * the ad loading result.
 */
public interface CustomEventRewardListener extends CustomNetWorkAdListener<BaseStaticRewardAd> {

    /**
     * BaseStaticRewardAd calls this at most once per load with the loaded ad, then drops its
     * reference to the listener.
     */
    public void onAdLoaded(BaseStaticRewardAd staticRewardAd);

    @Override
    public void onAdFailed(AdErrorCode errorCode);

}
