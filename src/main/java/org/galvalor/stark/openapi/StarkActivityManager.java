/*
 * Keeps at most one Activity in a static weak reference, so the held activity can still be garbage
 * collected. Callers register an activity with checkActivity or putActivity, read it with
 * getActivity and release it with clearActivity.
 */
package org.galvalor.stark.openapi;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class StarkActivityManager {
    private static final String TAG = "";
    private static final boolean DEBUG = false;

    private static WeakReference<Activity> weakReference;

    public static void checkActivity(Activity activity) {
        if (weakReference == null || weakReference.get() == null) {
            weakReference = new WeakReference<>(activity);
        } else {
            // Activities are matched by hash code, not by reference. A different hash code swaps
            // in the new activity, and an equal one keeps the current reference.
            if (activity.hashCode() != weakReference.get().hashCode()) {
                weakReference.clear();
                weakReference = new WeakReference<>(activity);
            }
        }
    }

    public static void clearActivity(Activity activity) {
        if (weakReference == null || weakReference.get() == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // Clears only when the given activity matches the held one by hash code, so releasing some
        // other activity leaves the current one in place.
        if (activity.hashCode() == weakReference.get().hashCode()) {
            weakReference.clear();
        }

    }

    public static Activity getActivity() {
        if (weakReference != null && weakReference.get() != null) {
            return weakReference.get();
        }
        return null;
    }

    /**
     * Unlike checkActivity, this replaces the reference without comparing, even when the same
     * activity is passed again.
     */
    public static void putActivity(Activity activity) {
        if (weakReference != null) {
            weakReference.clear();
        }
        weakReference = new WeakReference<>(activity);
    }
}
