package org.obleren.permission;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Knows which request activities run, so that a new request goes to one that is free.
 */
public class ActivityTracker {

    private static final Set<Class<?>> running = new HashSet<>();

    public static synchronized void register(Class<?> activityClass) {
        running.add(activityClass);
    }

    public static synchronized void unregister(Class<?> activityClass) {
        running.remove(activityClass);
    }

    /** The first of PermissionActivity, P2 and P3 that does not run; PermissionActivity if all do. */
    public static synchronized Class<? extends Activity> getRequestActivityClass() {
        if (!running.contains(PermissionActivity.class)) {
            return PermissionActivity.class;
        }
        if (!running.contains(P2.class)) {
            return P2.class;
        }
        if (!running.contains(P3.class)) {
            return P3.class;
        }
        return PermissionActivity.class;
    }
}
