package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The crash directories in the app's files dir: hera/records holds the logs of new crashes,
 * hera/pending the reports kept for a later upload, hera/native the dumps the native library
 * leaves.
 */
public class CrashDirs {

    static File dir(Context context, String name) {
        return new File(new File(context.getFilesDir(), "hera"), name);
    }

    /**
     * The file of the given name among the pending reports.
     */
    public static File dirFor(Context context, String name) {
        return new File(dir(context, "pending"), name);
    }

    public static void ensureDirs(Context context) {
        dir(context, "records").mkdirs();
        dir(context, "pending").mkdirs();
        dir(context, "native").mkdirs();
    }
}
