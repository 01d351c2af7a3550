package org.obleren.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app's settings page, where the user grants permissions by hand; the result returns to
 * the activity under the given request code.
 */
public class PermissionLauncher {

    private static PermissionLauncher instance;

    private final String packageName;

    private PermissionLauncher(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized PermissionLauncher getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionLauncher(context);
        }
        return instance;
    }

    public void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        activity.startActivityForResult(intent, requestCode);
    }
}
