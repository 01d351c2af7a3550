/*
 * Contract for a native ad adapter; it reuses the banner event listener type for its events.
 */
package org.galvalor.stark.game.base;

import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;

public abstract class BaseNativeMediation extends BaseMediation {

    public abstract boolean showAd();

    public abstract void hideAd();

    public abstract void setAdEventListener(GameBannerEventAdListener listener);

}
