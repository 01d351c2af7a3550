package unnamed;

import android.content.Context;

/**
 * The channel the app was built for, key "channel" of app_env.prop ("" when unset).
 */
public class ChannelHelper {

    static final String PROP_FILE = "app_env.prop";

    public static String getChannelId(Context context) {
        return BaseConfig.load(context, PROP_FILE).getProperty("channel", "");
    }
}
