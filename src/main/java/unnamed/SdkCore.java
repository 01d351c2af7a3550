package unnamed;

import android.os.Bundle;

/**
 * AppEnv as the push SDK sees it, plus its event log and its .prop file values.
 */
public class SdkCore extends AppEnv {

    public static void log(String module, int eventId, Bundle params) {
        StatsLogger.logEvent(module, eventId, params);
    }

    public static String getProp(String file, String key, String def) {
        return BaseConfig.load(getContext(), file).getProperty(key, def);
    }
}
