/*
 * Reads values from the application's own manifest meta-data. Each method looks up this package's
 * ApplicationInfo with GET_META_DATA and takes one key from its bundle. An unknown package name
 * surfaces as NameNotFoundException.
 */
package org.galvalor.stark.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    public static String getMetaDataString(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);

        // String.valueOf turns a missing key into the text "null", not a null reference.
        return String.valueOf(info.metaData.getString(key));

    }

    public static Integer getMetaDataInt(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);

        // A missing key, or a value that is not an int, yields the Bundle default of 0.
        return info.metaData.getInt(key);

    }

}
