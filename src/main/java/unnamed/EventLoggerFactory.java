/*
 * Caches one non-flushing EventsLogger per module name for the life of the process. Side channel
 * loggers are built fresh on each call and only forward text to CollectorSdk.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the events logger of a module, one per name, and the text logger of a side channel.
 */
public class EventLoggerFactory {

    private static final Map<String, EventsLogger> LOGGERS = new HashMap<>();

    public static EventsLogger getEventsLogger(String name) {
        // Lookup and insert happen under the map's lock, so two threads asking for the same name
        // get the same logger.
        synchronized (LOGGERS) {
            EventsLogger logger = LOGGERS.get(name);
            if (logger == null) {
                logger = new EventsLogger(name, false);
                LOGGERS.put(name, logger);
            }
            return logger;
        }
    }

    public static ChannelLogger getLogger(EventLogTarget target) {
        return new ChannelLogger(target);
    }

    public static class ChannelLogger {

        private final EventLogTarget target;

        ChannelLogger(EventLogTarget target) {
            this.target = target;
        }

        public void log(String message) {
            CollectorSdk.logChannel(target, message);
        }
    }
}
