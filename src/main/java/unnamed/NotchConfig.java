package unnamed;

/**
 * Settings of the notch library: debug turns its log on.
 */
public class NotchConfig {

    public static boolean debug = false;
}
