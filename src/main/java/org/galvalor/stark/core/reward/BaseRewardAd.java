/*
 * Adds reward delivery to the interstitial ad base. notifyRewarded first queues a reward-style
 * tracking event when a global SDK context exists, then passes the reward term to the attached
 * video listener.
 */
package org.galvalor.stark.core.reward;

import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.bodensee.events.RewardEvent;
import org.galvalor.stark.core.interstitial.BaseInterstitialAd;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoEventListener;
import org.galvalor.stark.openapi.StarkAdType;

abstract class BaseRewardAd extends BaseInterstitialAd<RewardVideoEventListener, RewardRequestParameter> {

    public void notifyRewarded(RewardTerm rewardTerm) {
        // Without a global context the event is skipped, but the listener is still told about the
        // reward.
        if (null != StarkGlobalParameter.getStarkContext()) {
            EventDispatcher.enqueue(StarkGlobalParameter.getStarkContext(), new RewardEvent(mBaseAdParameter.getTrackKey())
                    .fillFromParameter(mBaseAdParameter, mAdId)
                    .setStyle(StarkAdType.TYPE_REWARD));
        }
        if (null != mEventListener) {
            mEventListener.onRewarded(rewardTerm);
        }
    }

}
