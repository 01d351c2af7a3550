/*
 * Wraps SharedPreferences so that every method opens the named file in private mode through prefs
 * and performs one read, write, removal or clear on it. Writes go through apply, so they reach
 * memory at once and disk later, with nothing returned to report a failed write. Subclasses such
 * as PushPrefs and UploadPrefs fix the file name.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the private SharedPreferences file of the given name.
 */
public class SharedPrefHelper {

    /**
     * Called on every access; Android keeps one SharedPreferences instance per file name in a
     * process, so repeated calls reuse it.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void setBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static void setInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static void setLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    /**
     * Returns def when the key is absent; a key stored under another type makes the read throw
     * ClassCastException.
     */
    public static String getString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static int getInt(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public static long getLong(Context context, String file, String key, long def) {
        return prefs(context, file).getLong(key, def);
    }

    /**
     * Removes every key of the file; the file itself stays.
     */
    public static void clear(Context context, String file) {
        prefs(context, file).edit().clear().apply();
    }

    public static void remove(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).apply();
    }
}
