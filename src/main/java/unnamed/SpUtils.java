package unnamed;

import android.content.Context;

/**
 * SharedPrefHelper under the name the retry strategy uses.
 */
public class SpUtils extends SharedPrefHelper {

    public static void putInt(Context context, String file, String key, int value) {
        setInt(context, file, key, value);
    }
}
