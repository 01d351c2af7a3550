/*
 * Two callbacks that report whether an ad load succeeded or failed, with failure text.
 */
package org.galvalor.stark.game.ads.listener;

public interface AdLoadListener {
    void onAdLoadSuccess();
    void onAdFail(String failInfor);
}
