package unnamed;

import android.app.Application;

/**
 * Gives AppEnv the application context. Modules call it under either name before they start.
 */
public class AppInitializer {

    public static void init(Application application) {
        AppEnv.setContext(application);
    }

    public static void initialize(Application application) {
        init(application);
    }
}
