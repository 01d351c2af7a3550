package unnamed;

import android.content.Context;

/**
 * The referrer SDK's entry. init keeps the app context, which is its config and the one Prefs
 * uses, and marks the start of a session, from which the referrer receivers count their windows.
 * Stats are on once it is initialised.
 */
public class Sdk {

    private static volatile Context sContext;

    public static Object getConfig() {
        return sContext;
    }

    static Context getContext() {
        return sContext;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        Prefs.putLong(Prefs.KEY_SESSION_TIME, System.currentTimeMillis());
    }

    public static boolean isStatsEnabled() {
        return sContext != null;
    }
}
