/*
 * Abstract base for interstitial ads that turns display, dismiss and click notifications into
 * calls on an optional event listener. Subclasses supply the impression and click recording, show,
 * loaded and destroyed state, and destroy. The notify methods call the recording hooks at most
 * once per ad and forward every event to the listener set through setEventListener.
 */
package org.galvalor.stark.core.interstitial;

import org.galvalor.stark.core.BaseAd;
import org.galvalor.stark.openapi.InterstitialEventListener;

public abstract class BaseInterstitialAd<EventListener extends InterstitialEventListener, Parmeter> extends BaseAd{

    protected EventListener mEventListener;

    private boolean displayed;
    private boolean clicked;

    public void setEventListener(EventListener eventListener) {
        this.mEventListener = eventListener;
    }

    public boolean isClicked() {
        return clicked;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    /**
     * 广告记录 impression 的实现
     */
    public abstract void recordImp();

    /**
     * 广告记录一次 click 的回调
     */
    public abstract void recordClick();

    /**
     * 广告 show() 的实现
     */
    public abstract void show();

    public abstract boolean isAdLoaded();

    /**
     * 广告是否已 destroy
     *
     * @return true 则表示广告已经 destroy
     * false 则表示广告尚未 destroy
     */
    public abstract boolean isDestroyed();

    /**
     * 当广告的生命周期结束时，会触发
     */
    public abstract void destroy();

    /**
     * Only the first call flips displayed and runs recordImp, so repeated notifications record one
     * impression, while onAdImpressed fires on every call when a listener is set.
     */
    public void notifyAdDisplayed() {
        if (!displayed) {
            displayed = true;
            recordImp();
        }
        if (null != mEventListener) {
            mEventListener.onAdImpressed();
        }
    }

    public void notifyAdDismissed() {
        if (null != mEventListener) {
            mEventListener.onAdClosed();
        }
    }

    /**
     * Same once-only rule as impressions: recordClick runs on the first click only, but
     * onAdClicked fires on every call.
     */
    public void notifyAdClicked() {
        if (!clicked) {
            clicked = true;
            recordClick();
        }
        if (null != mEventListener) {
            mEventListener.onAdClicked();
        }
    }

}
