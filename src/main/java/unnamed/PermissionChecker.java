/*
 * Maps PermissionUtil's boolean to Android's int codes, so callers can compare the result with
 * PackageManager.PERMISSION_GRANTED.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.gardevio.common.PermissionUtil;

/**
 * PermissionUtil's grant check as a PackageManager.PERMISSION_* result.
 */
public class PermissionChecker {

    public static int checkPermission(Context context, String permission) {
        return PermissionUtil.hasPermission(permission, context)
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }
}
