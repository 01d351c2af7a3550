/*
 * Gives static access to one named events logger, fetched once from EventLoggerFactory when the
 * class loads. Each method skips its work if that logger is null.
 */
package org.galvalor.stark.game.adapter;

import android.os.Bundle;

import unnamed.EventsLogger;
import unnamed.EventLoggerFactory;

public class StarkStatisticLogger {


    private static EventsLogger starkEventsLogger = EventLoggerFactory.getEventsLogger("StarkSDK");


    private StarkStatisticLogger() {

    }


    public static void flush() {
        if (starkEventsLogger != null) {
            starkEventsLogger.flush();
        }
    }

    /**
     * StarkSdkInit's reporter sends both of its typed log methods here.
     */
    public static void logEvent(int eventType, Bundle params) {
        if (starkEventsLogger != null) {
            starkEventsLogger.logEvent(eventType, params);
        }
    }

    public static void logEventThenFlush(int eventType, Bundle params) {
        if (starkEventsLogger != null) {
            starkEventsLogger.getDelegate().getDelegate().logEvent(eventType, params);
        }
    }

}
