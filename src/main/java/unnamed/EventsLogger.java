package unnamed;

import android.os.Bundle;

/**
 * Logs the numbered events of one module (its name) into the analytics engine, and state events:
 * a setting's name with its state. Its delegate logs the same way and sends at once; the delegate
 * of that is itself.
 */
public class EventsLogger {

    protected final String name;
    private final boolean flushing;
    private EventsLogger delegate;

    protected EventsLogger(String name, boolean flushing) {
        this.name = name;
        this.flushing = flushing;
    }

    public void logEvent(int eventId, Bundle params) {
        CollectorSdk.logEvent(name, eventId, null, params, flushing);
    }

    /**
     * Logs the boolean state of key; sent at once when flush is set.
     */
    public void logStateEvent(String key, boolean state, boolean flush) {
        Bundle params = new Bundle();
        params.putString("state_s", String.valueOf(state));
        CollectorSdk.logEvent(name, 0, key, params, flush);
    }

    public void logStateEvent(String key, String state, String extra) {
        Bundle params = new Bundle();
        params.putString("state_s", state);
        params.putString("extra_s", extra);
        CollectorSdk.logEvent(name, 0, key, params, false);
    }

    public void flush() {
        CollectorSdk.flush();
    }

    public synchronized EventsLogger getDelegate() {
        if (flushing) {
            return this;
        }
        if (delegate == null) {
            delegate = createDelegate();
        }
        return delegate;
    }

    protected EventsLogger createDelegate() {
        return new EventsLogger(name, true);
    }
}
