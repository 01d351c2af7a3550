package org.obleren.permission;

/**
 * Receives the results of a permission request.
 */
public abstract class PermissionCallback {

    /** The permissions granted. */
    public abstract void onGranted(String[] granted);

    /** The permissions denied. */
    public abstract void onDenied(String[] denied);

    /** The denied permissions that want a rationale. */
    public void onRationale(String[] rationale) {
    }

    /** True once the rationale has been handled: the other notices are then left out. */
    public boolean isRationaleHandled() {
        return false;
    }
}
