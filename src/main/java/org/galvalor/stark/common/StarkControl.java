/*
 * Gates ad loading through one optional process-wide listener. isStarkEnable hands the placement,
 * pid and ad type to that listener for a decision, and allows every load while no listener is set.
 */
package org.galvalor.stark.common;

import org.galvalor.stark.openapi.IAllowLoaderAdListener;
import org.galvalor.stark.openapi.StarkAdType;

public class StarkControl {
    private static IAllowLoaderAdListener mIAllowLoaderAdListener;

    public static boolean isStarkEnable(String placementId, String pid,
                                        StarkAdType adType) {

        if (shouldIAllowLoaderAd() != null) {
            return shouldIAllowLoaderAd().isAllowLoaderAd(placementId, pid,
                    adType);
        }
        return true;
    }

    public static void setAllowLoaderAdListener(
            IAllowLoaderAdListener iAllowLoaderAdListener) {
        // The first non-null registration wins; later calls, including attempts to clear it with
        // null, are ignored.
        if (mIAllowLoaderAdListener == null) {
            mIAllowLoaderAdListener = iAllowLoaderAdListener;
        }
    }

    public static IAllowLoaderAdListener shouldIAllowLoaderAd() {
        return mIAllowLoaderAdListener;
    }

    private StarkControl() {
    }

}
