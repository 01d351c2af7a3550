/*
 * Contract for a rewarded ad adapter: a show call plus a reward ad listener.
 */
package org.galvalor.stark.game.base;

import org.galvalor.stark.game.ads.listener.GameRewardAdListener;

public abstract class BaseRewardedMediation extends BaseMediation {

    public abstract boolean showAd();

    public abstract void setAdListener(GameRewardAdListener listener);

}
