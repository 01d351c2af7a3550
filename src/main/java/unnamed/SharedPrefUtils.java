package unnamed;

import android.content.Context;

/**
 * SharedPrefHelper under the name the consent code uses.
 */
public class SharedPrefUtils extends SharedPrefHelper {

    public static void putBoolean(Context context, String file, String key, boolean value) {
        setBoolean(context, file, key, value);
    }
}
