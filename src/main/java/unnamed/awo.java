package unnamed;

import android.os.Bundle;

/**
 * EventsLogger under its short names, plus state events: a setting's name with its state.
 */
public class awo extends EventsLogger {

    awo(String name, boolean flushing) {
        super(name, flushing);
    }

    public void a(int eventId, Bundle params) {
        logEvent(eventId, params);
    }

    public awo c() {
        return (awo) getDelegate();
    }

    public void d() {
        flush();
    }

    /**
     * Logs the boolean state of key; sent at once when flush is set.
     */
    public void a(String key, boolean state, boolean flush) {
        Bundle params = new Bundle();
        params.putString("state_s", String.valueOf(state));
        CollectorSdk.logEvent(name, 0, key, params, flush);
    }

    public void a(String key, String state, String extra) {
        Bundle params = new Bundle();
        params.putString("state_s", state);
        params.putString("extra_s", extra);
        CollectorSdk.logEvent(name, 0, key, params, false);
    }

    @Override
    protected EventsLogger createDelegate() {
        return new awo(name, true);
    }
}
