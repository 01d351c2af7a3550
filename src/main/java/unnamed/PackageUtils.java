/*
 * Looks up this package's PackageInfo afresh on each call and returns its version code or name.
 * The fallback is 0 or an empty string when the lookup fails.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This app's version, from its package info.
 */
public class PackageUtils {

    private static PackageInfo info(Context context) {
        try {
            // Flags 0 asks for the basic info only, which already holds the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.log(e);
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }

    static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null ? "" : info.versionName;
    }
}
