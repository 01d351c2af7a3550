package org.galvalor.stark.mopub.adapter.opt;

import android.os.Handler;
import android.os.Looper;

/**
 * The delayed work a MoPub native ad has posted; cleared once the ad is clicked or destroyed.
 */
public class MpPost {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void clearIfNeed() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
