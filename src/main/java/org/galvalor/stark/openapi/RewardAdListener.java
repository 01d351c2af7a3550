/*
 * Receives the outcome of a reward video load: the RewardVideoAd on success, or an AdErrorCode on
 * failure.
 */
package org.galvalor.stark.openapi;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoaderWrapperListener;

public interface RewardAdListener extends AdLoaderWrapperListener<RewardVideoAd> {
    /**
     * 当广告加载成功时调用。
     */
    void onAdLoaded(RewardVideoAd rewardVideoAd);

    @Override
    void onAdFail(AdErrorCode adErrorCode);
}
