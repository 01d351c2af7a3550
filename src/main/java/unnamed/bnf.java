package unnamed;

/**
 * EventLoggerFactory under its short name.
 */
public class bnf extends EventLoggerFactory {

    public static awo a(String name) {
        return (awo) getEventsLogger(name);
    }
}
