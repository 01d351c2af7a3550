/*
 * Keeps an older static entry point that forwards each call unchanged to the shared TrackingSender
 * instance.
 */
package org.galvalor.stark.core.tracking;

import android.content.Context;

import java.util.List;

public class TrackingUtils {

    /**
     * Older name of TrackingSender.
     */
    public static class UrlReporter {

        public static void send(List<String> urls, Context context, TrackingSender.Callback callback, int type) {
            // Uses the same queue and callback behaviour as TrackingSender.track.
            TrackingSender.instance.track(urls, context, callback, type);
        }

        public static int impressionType() {
            return TrackingSender.instance.impressionType();
        }

        public static int clickType() {
            return TrackingSender.instance.clickType();
        }
    }
}
