package com.gardevio.common;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public interface IGardevioDaemon {
    /**
     * param may be null. Success is reported by the return value, and details come from getError.
     */
    boolean startGardevioDaemon(Context context, AlexListener listener, @Nullable DaemonParam param);
    boolean stopGardevioDaemon(Context context, AlexListener listener, @Nullable DaemonParam param);
    String getError();
}
