package com.gardevio.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Keep;

@Keep
public class PermissionUtil {
    /**
     * API 23 and up asks the context. Older releases ask PackageManager about this app's own
     * package.
     */
    public static boolean hasPermission(String permission, Context context) {
        boolean has;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            has = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        } else {
            has = (context.getPackageManager().checkPermission(permission, context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED);
        }
        return has;
    }
}
