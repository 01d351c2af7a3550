package unnamed;

import android.content.Context;

/**
 * SpUtils under its obfuscated name: c = getInt, b = putInt.
 */
public class boa extends SpUtils {

    public static int c(Context context, String file, String key, int def) {
        return getInt(context, file, key, def);
    }

    public static void b(Context context, String file, String key, int value) {
        putInt(context, file, key, value);
    }
}
