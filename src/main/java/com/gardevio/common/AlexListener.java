package com.gardevio.common;

import android.os.Bundle;
import android.support.annotation.Keep;

/**
 * Sink for analytics events; module is an event id such as PLUTO_KEEP_ALIVE_ANALYTICS.
 */
@Keep
public interface AlexListener {
    void log(int module, Bundle eventParams);
}
