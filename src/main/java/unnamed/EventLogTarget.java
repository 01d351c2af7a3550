package unnamed;

/**
 * The side channels a plain text log can go to, next to the numbered events. Callers also name it
 * EventChannel and LogLevel.
 */
public enum EventLogTarget {
    POLARIS
}
