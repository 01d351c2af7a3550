package org.galvalor.stark.common;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Interface that classes can implement to be notified of activity
 * lifecycle events.
 */
public interface LifecycleListener {
    /**
     * Each callback receives the activity whose event is being forwarded, and that activity is
     * never null.
     */
    void onCreate(@NonNull Activity activity);

    void onStart(@NonNull Activity activity);

    void onResume(@NonNull Activity activity);

    void onPause(@NonNull Activity activity);

    void onStop(@NonNull Activity activity);

    void onDestroy(@NonNull Activity activity);

    void onRestart(@NonNull Activity activity);

    void onBackPressed(@NonNull Activity activity);
}
