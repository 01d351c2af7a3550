package com.peltevio.sdk.push;

import android.os.Bundle;

/**
 * Sink for log events. PushSdk's instance forwards each event under the "push" tag.
 */
public interface LogWatcher {
    /**
     * Handle the log event
     *
     * @param type   log type
     * @param params run-time params
     */
    public void log(int type, Bundle params);
}
