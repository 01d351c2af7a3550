package unnamed;

import android.os.Bundle;

/**
 * Logs a numbered event through the events logger of the given name.
 */
public class StatsLogger {

    public static void logEvent(String logger, int eventId, Bundle params) {
        EventLoggerFactory.getEventsLogger(logger).logEvent(eventId, params);
    }
}
