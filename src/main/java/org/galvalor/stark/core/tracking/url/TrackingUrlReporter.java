/*
 * Static forwarding methods under older names; each call goes straight to the shared
 * TrackingSender instance and so shares its single sending queue.
 */
package org.galvalor.stark.core.tracking.url;

import android.content.Context;

import java.util.List;

import org.galvalor.stark.core.tracking.TrackingSender;

/**
 * Older name of TrackingSender.
 */
public class TrackingUrlReporter {

    public static void report(List<String> urls, Context context, TrackingSender.Callback callback, int type) {
        TrackingSender.instance.track(urls, context, callback, type);
    }

    public static int impressionTrackType() {
        return TrackingSender.instance.impressionType();
    }

    public static int clickTrackType() {
        return TrackingSender.instance.clickType();
    }
}
