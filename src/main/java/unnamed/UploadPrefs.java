/*
 * Keeps the crash uploader's state in the "crash_upload" file. setUploading raises or lowers a
 * flag, markUploaded lowers it and stores the current time, and getLong and putLong reach any long
 * key of that file.
 */
package unnamed;

import android.content.Context;

/**
 * The crash uploader's own prefs file: the uploading flag and the last upload time ("l_u_t").
 */
public class UploadPrefs extends SharedPrefHelper {

    private static final String FILE = "crash_upload";
    private static final String KEY_UPLOADING = "uploading";
    private static final String KEY_LAST_UPLOAD_TIME = "l_u_t";

    public static void setUploading(Context context, boolean uploading) {
        setBoolean(context, FILE, KEY_UPLOADING, uploading);
    }

    /**
     * The flag is lowered before the time is written, in two separate apply calls.
     */
    public static void markUploaded(Context context) {
        setUploading(context, false);
        putLong(context, KEY_LAST_UPLOAD_TIME, System.currentTimeMillis());
    }

    public static long getLong(Context context, String key, long def) {
        return getLong(context, FILE, key, def);
    }

    public static void putLong(Context context, String key, long value) {
        setLong(context, FILE, key, value);
    }

    public static void clear(Context context) {
        clear(context, FILE);
    }
}
