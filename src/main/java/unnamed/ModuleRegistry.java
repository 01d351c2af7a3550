package unnamed;

/**
 * Registers a module's cloud groups, so that their attributes are fetched.
 */
public class ModuleRegistry {

    public static void register(String[] modules) {
        CloudSdk.initialize(modules);
    }
}
