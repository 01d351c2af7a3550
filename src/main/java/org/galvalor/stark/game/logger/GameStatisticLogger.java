package org.galvalor.stark.game.logger;

import android.os.Bundle;

import unnamed.awo;
import unnamed.bnf;

/**
 * Static-only wrapper around the "game_ad" instance created once at class load.
 */
public class GameStatisticLogger {

    private static awo tradeEventsLogger = bnf.a("game_ad");

    private GameStatisticLogger() {

    }

    public static void logEvent(final int eventId, Bundle bundle) {
        // Every method silently does nothing if that instance is null.
        if (tradeEventsLogger != null) {
            tradeEventsLogger.a(eventId, bundle);
        }
    }

    public static void logEventThenFlush(final int eventId, Bundle bundle) {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.c().c().a(eventId, bundle);
        }
    }

    public static void logEventStateBoolean(String key, boolean readyState, boolean enabled) {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.a(key, readyState, enabled);
        }
    }

    public static void logEventStateString(String key, String readyState, String enabled) {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.a(key, readyState, enabled);
        }
    }

    public static void flush() {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.d();
        }
    }
}
