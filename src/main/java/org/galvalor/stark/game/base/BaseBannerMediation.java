/*
 * Contract for a banner ad adapter: showing at a named position, hiding, and registering a banner
 * event listener.
 */
package org.galvalor.stark.game.base;

import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;

public abstract class BaseBannerMediation extends BaseMediation {

    public abstract void hideBannerAd();

    public abstract void setAdEventListener(GameBannerEventAdListener listener);

    public abstract boolean showAd(String pos);
}
