/*
 * Reads and writes strings in the "push_prefs" file through SharedPrefHelper; a key never written
 * reads as an empty string.
 */
package unnamed;

import android.content.Context;

/**
 * The push SDK's own prefs file.
 */
public class PushPrefs extends SharedPrefHelper {

    private static final String FILE = "push_prefs";

    public static String getString(Context context, String key) {
        return getString(context, FILE, key, "");
    }

    public static void putString(Context context, String key, String value) {
        setString(context, FILE, key, value);
    }
}
