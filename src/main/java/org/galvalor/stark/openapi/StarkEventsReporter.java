/*
 * Forwards SDK analytics events to one pluggable IEventsReporter installed by init. Every logging
 * call does nothing until a reporter is installed. @Keep stops code shrinking from removing or
 * renaming the class and its interface, which host apps implement.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import unnamed.EventLogTarget;

@Keep
public class StarkEventsReporter {
    public static final boolean DEBUG = false;
    public static String TAG = "StarkEventsReporter";
    public static final boolean UP_LOAD = true;
    private static IEventsReporter mEventsReporter;

    public static IEventsReporter getReporter() {
        return mEventsReporter;
    }

    public static boolean hasInitReporter() {
        return mEventsReporter != null;
    }

    /**
     * A later call replaces the current reporter. Passing null turns every logging call back into
     * a no-op.
     */
    public static synchronized void init(IEventsReporter reporter) {
        mEventsReporter = reporter;
    }

    public static void logAloneChannelEvent(EventLogTarget level, String message) {
        // The field is read once into a local, so the null check and the call use the same
        // reporter even if init runs at the same moment.
        IEventsReporter reporter = mEventsReporter;
        // Null or empty messages are dropped before they reach the reporter.
        if (reporter != null && !TextUtils.isEmpty(message)) {
            reporter.LogEventSimplifyLogger(level, message);
        }
    }

    public static void logEvent(Context context, int eventId, Bundle data) {
        if (mEventsReporter != null) {
            mEventsReporter.logEvent(context, eventId, data);
        }
    }

    /**
     * Differs from logEvent only in which reporter method it calls. What flushing means is left to
     * the reporter.
     */
    public static void logEventThenFlush(Context context, int eventId, Bundle data) {
        if (mEventsReporter != null) {
            mEventsReporter.logEventThenFlush(context, eventId, data);
        }
    }

    /**
     * Returns the description for a listed event id, or "UNKNOWN" for any other id.
     */
    private static String whenLogEvent(int eventId) {
        String desc = "UNKNOWN";
        switch (eventId) {
            case 50475125:
                desc = " ";
                break;
            case 50476405:
                desc = "";
                break;
            case 67245685:
                desc = "\u5e7f\u544a\u70b9\u51fb\u4e8b\u4ef6";
                break;
            case 67246197:
                desc = "\u51c6\u5907\u5e7f\u544a\u56fe\u7247\u4e8b\u4ef6";
                break;
            case 67246453:
                desc = "\u5e7f\u544a\u5c55\u793a\u4e8b\u4ef6";
                break;
            case 67246709:
                desc = "\u5e7f\u544a\u6e90\u8bf7\u6c42\u4e8b\u4ef6";
                break;
            case 67246965:
                desc = "\u5e7f\u544a\u4f4dUNIT\u8bf7\u6c42\u4e8b\u4ef6";
                break;
            case 84042869:
                desc = "\u5e7f\u544a\u7b56\u7565\u8bf7\u6c42\u4e8b\u4ef6";
                break;
            default:
                break;
        }
        return desc;
    }

    @Keep
    public interface IEventsReporter {
        @Keep
        void LogEventSimplifyLogger(EventLogTarget level, String message);

        @Keep
        void logEvent(Context context, int eventId, Bundle data);

        @Keep
        void logEventThenFlush(Context context, int eventId, Bundle data);
    }
}
