/*
 * Static front for one EventsLogger, fetched from EventLoggerFactory under "game_ad" when the
 * class initializes; every method does nothing if that lookup returned null. logEventThenFlush
 * writes through the logger reached by two getDelegate calls instead of the outer logger, while
 * flush forwards to the outer one.
 */
package org.galvalor.stark.game.logger;

import android.os.Bundle;

import unnamed.EventLoggerFactory;
import unnamed.EventsLogger;

public class GameStatisticLogger {

    private static EventsLogger tradeEventsLogger = EventLoggerFactory.getEventsLogger("game_ad");

    /**
     * Private, so the class is used only through its static methods.
     */
    private GameStatisticLogger() {

    }

    public static void logEvent(final int eventId, Bundle bundle) {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.logEvent(eventId, bundle);
        }
    }

    public static void logEventThenFlush(final int eventId, Bundle bundle) {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.getDelegate().getDelegate().logEvent(eventId, bundle);
        }
    }

    public static void logEventStateBoolean(String key, boolean readyState, boolean enabled) {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.logStateEvent(key, readyState, enabled);
        }
    }

    public static void logEventStateString(String key, String readyState, String enabled) {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.logStateEvent(key, readyState, enabled);
        }
    }

    public static void flush() {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.flush();
        }
    }
}
