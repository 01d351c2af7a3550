package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import org.cloud.library.CloudCache;

import java.util.UUID;

/**
 * The app's environment: its context (given by AppInitializer), channel and brand (from the
 * app_env.prop file), client ids, version, and string configs (the cloud attributes).
 */
public class AppEnv {

    private static final String PREFS_FILE = "app_env";
    private static final String KEY_CLIENT_ID = "client_id";

    private static volatile Context sContext;

    static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getChannel() {
        return ChannelHelper.getChannelId(sContext);
    }

    /**
     * Made once, on the first call, and kept in the app's prefs.
     */
    public static synchronized String getClientId() {
        String id = SharedPrefHelper.getString(sContext, PREFS_FILE, KEY_CLIENT_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPrefHelper.setString(sContext, PREFS_FILE, KEY_CLIENT_ID, id);
        }
        return id;
    }

    /**
     * The device's Android id, the id used before client ids were made by the app.
     */
    public static String getOldClientId() {
        String id = Settings.Secure.getString(sContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int getVersionCode() {
        return PackageUtils.getVersionCode(sContext);
    }

    public static String getVersionName() {
        return PackageUtils.getVersionName(sContext);
    }

    public static boolean isABrand() {
        return Boolean.parseBoolean(
                BaseConfig.load(sContext, ChannelHelper.PROP_FILE).getProperty("a.brand"));
    }

    public static String getStringConfig(String name, String def) {
        return CloudCache.getString(name, def);
    }
}
