/*
 * Starts the app's services from one entry point: it registers the module name, initialises and
 * starts CollectorSdk, and runs AppInitializer. It then watches activity creation to set a shared
 * flag. It reopens MainActivity when a restored activity's saved state marks it as coming from
 * push.
 */
package io.flutter.facade;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sylatec.library.ACB;

import unnamed.AppInitializer;
import unnamed.CollectorSdk;
import unnamed.ModuleRegistry;

public class GameCenterManager {
    /**
     * Call once with the Application, since each call registers another set of lifecycle
     * callbacks.
     */
    public static void init(Application application) {
        ModuleRegistry.register(new String[]{"g_mod_flutter"});
        // CollectorSdk.init must come before initAlex, which configures and starts it.
        CollectorSdk.init(application);
        initAlex(application);//alex
        AppInitializer.initialize(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on the creation of any activity, not only the main one.
                isMainActivityStarted = true;
                //来自push
                if (savedInstanceState != null) {
                    int from = savedInstanceState.getInt("from", -1);
                    if (from == 1) {
                        MainActivity.startThisActivity(activity, 1, "push");
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void initAlex(Application application) {
        // Registers the ACB config and a listener before start, and the listener ignores every
        // status.
        CollectorSdk.registerConfig(application, ACB.class);
        CollectorSdk.setStatusListener(new CollectorSdk.StatusListener() {
            @Override
            public void onCollectStatus(Bundle status) {
                //这个回调不处理
            }
        });
        CollectorSdk.start();
    }

    /**
     * Nothing here clears it once set.
     */
    public static boolean isMainActivityStarted;
}
