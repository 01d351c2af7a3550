/*
 * Receives click and impression notifications from a displayed native ad.
 */
package org.galvalor.stark.openapi;

public interface NativeEventListener {
    void onAdClicked();

    void onAdImpressed();
}
