/*
 * Gives an empty body to all eight LifecycleListener callbacks. A subclass then overrides only the
 * activity events it cares about, and every other event is silently ignored, so new listeners need
 * not stub out the whole interface.
 */
package org.galvalor.stark.common;

import android.app.Activity;
import android.support.annotation.NonNull;

public class BaseLifecycleListener implements LifecycleListener {
    @Override
    public void onCreate(@NonNull Activity activity) {
    }

    @Override
    public void onStart(@NonNull Activity activity) {
    }

    @Override
    public void onResume(@NonNull Activity activity) {
    }

    @Override
    public void onPause(@NonNull Activity activity) {
    }

    @Override
    public void onStop(@NonNull Activity activity) {
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {
    }
}
