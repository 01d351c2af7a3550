package unnamed;

import android.os.Bundle;

/**
 * Logs the numbered events of one module (its name) into the analytics engine. Its delegate logs
 * the same way and sends at once; the delegate of that is itself.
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
