package unnamed;

import android.os.Bundle;

/**
 * Logs a named event with a text value into the analytics engine.
 */
public class EventLogger {

    public static void logEvent(String name, String value) {
        Bundle params = new Bundle();
        params.putString("name_s", name);
        params.putString("value_s", value);
        CollectorSdk.logEvent("default", 0, name, params, false);
    }
}
