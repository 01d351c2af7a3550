/*
 * Registers one lifecycle callback on the application that forwards each activity's resume, pause
 * and destroy to MoPub and ignores the other events. The static flag is read and set under the
 * class lock, so any later register call returns without adding a second callback, and MoPub never
 * sees the same event twice.
 */
package org.galvalor.stark.mopub.adapter.opt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mopub.common.MoPub;

/**
 * Hands the app's activity pauses, resumes and ends on to the MoPub SDK, registered once for the
 * application.
 */
public class MpOptHelper {
    private static boolean sRegistered;

    public static synchronized void register(Application application) {
        // A null application returns before the flag is set, so a later call with a real one still
        // registers.
        if (application == null || sRegistered) {
            return;
        }
        sRegistered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                MoPub.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                MoPub.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                MoPub.onDestroy(activity);
            }
        });
    }
}
