package unnamed;

/**
 * AppEnv under the name the ad event logger uses.
 */
public class AppInfo extends AppEnv {
}
