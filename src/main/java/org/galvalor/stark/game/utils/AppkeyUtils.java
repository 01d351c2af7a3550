/*
 * Reads one manifest meta-data value for the running app through the package manager and returns
 * it as text.
 */
package org.galvalor.stark.game.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import unnamed.ExceptionLogger;

public class AppkeyUtils {

    public static String  getMetaData(Context context, String metaName) {
        String appIdValue = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key gives an empty string, and any other value comes
            // back through its toString.
            Object o = appInfo.metaData == null ? null : appInfo.metaData.get(metaName);
            if (o == null) {
                appIdValue = "";
            } else {
                appIdValue = o.toString();
            }
        }catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and the empty default is returned.
            ExceptionLogger.logException(e);
        }
        return appIdValue;
    }
}
