/*
 * Interstitial requests reuse the native request parameter unchanged, including its string form.
 */
package org.galvalor.stark.core.interstitial;

import org.galvalor.stark.core.natives.NativeRequestParameter;

public class InterstitialRequestParameter extends NativeRequestParameter {

    @Override
    public String toString() {
        return super.toString();
    }
}
