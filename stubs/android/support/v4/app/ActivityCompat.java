// Stand-in for the support-v4 (support-compat) ActivityCompat, an AAR that no registry here
// serves: only the permission members the permission activity and PermissionUtil2 call, handed on
// to the framework's Activity (API 23 and up).
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
