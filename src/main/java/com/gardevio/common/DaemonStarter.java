package com.gardevio.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Set;

import unnamed.DaemonRuntime;

public class DaemonStarter {
    public static void startKeepLiveServices(final Context context) {
        // Runs on TaskExecutor, not on the caller's thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Set<String> set = DaemonPrefs.getKeepLiveServices(context);
                if (set != null) {
                    for (String s : set) {
                        // Each start is tried on its own, so one failing service is logged and the
                        // rest are still started.
                        try {
                            Intent intent = new Intent();
                            // Services are resolved only inside this app's own package.
                            intent.setComponent(new ComponentName(context.getPackageName(), s));
                            context.startService(intent);
                        } catch (Exception e) {
                            AppConfig.Analytics.log(AppConfig.Analytics.PLUTO_KEEP_ALIVE_ANALYTICS,
                                    AppConfig.Analytics.createErrorBundle("com.gardevio.model.AccountGardevioDaemon",
                                            "start service failed: " + s));
                        }
                    }
                }
            }
        });
    }

    /**
     * A null context or null intent returns without sending anything. A failed send is reported
     * straight to the listener, without the isLogEnabled check in Analytics.log. The tag becomes
     * the name field of that report.
     */
    public static void sendBroadcastSafely(Context context, Intent intent, String tag) {
        if(context == null || intent == null){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.addFlags(67108864);
        }
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.addFlags(67108864);
                try {
                    context.sendBroadcast(intent);
                } catch (Exception e1) {
                    AlexListener listener = DaemonRuntime.getListener();
                    if (null != listener) {
                        listener.log(AppConfig.Analytics.PLUTO_KEEP_ALIVE_ANALYTICS,
                                AppConfig.Analytics.createStartFailBundle(tag, e1.getMessage()));
                    }
                }
            }else{
                AlexListener listener = DaemonRuntime.getListener();
                if (null != listener) {
                    listener.log(AppConfig.Analytics.PLUTO_KEEP_ALIVE_ANALYTICS,
                            AppConfig.Analytics.createStartFailBundle(tag, e.getMessage()));
                }
            }
        }
    }
}
