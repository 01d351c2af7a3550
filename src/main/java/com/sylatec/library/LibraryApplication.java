package com.sylatec.library;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.gardevio.common.AlexListener;
import com.gardevio.common.DaemonBuilder;
import com.gardevio.common.DaemonConfig;
import com.gardevio.common.ServiceClassProvider;
import com.gardevio.common.ServiceProviderFactory;
import com.gardevio.module.jobscheduler.daemon.JobSchedulerDaemon;

import io.flutter.facade.GameCenterManager;

import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.elrotec.DefaultOdinConfig;
import org.elrotec.OdinSdk;
import org.galvalor.stark.game.openapi.StarkGameAdSDK;

import java.util.Arrays;
import java.util.Collections;

import unnamed.DaemonRuntime;
import unnamed.StatsLogger;

/**
 * Starts the app's modules, in the order their entry points ask for.
 */
public class LibraryApplication extends Application {
    private static final String TAG = "LibraryApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        GameCenterManager.init(this);
        Log.i(TAG, "analytics and game centre facade started");
        OdinSdk.init(this, DefaultOdinConfig.class);
        Log.i(TAG, "Odin started: " + OdinSdk.isInitialized());
        GameCenterCloudHelper.INSTANCE.Init();
        Log.i(TAG, "cloud promotion tracking started");
        StarkGameAdSDK.initADSDK(this);
        Log.i(TAG, "game ad SDK started: " + StarkGameAdSDK.isInitialized());
        startDaemon();
        Log.i(TAG, "keep-alive daemon started: " + DaemonRuntime.isInitialized());
    }

    /**
     * The keep-alive daemon: a periodic job that restarts the daemon's own services. Its period
     * and job id come from the cloud attributes (-1), and its events go to the "default" logger.
     */
    private void startDaemon() {
        ServiceClassProvider services = ServiceProviderFactory.create();
        DaemonBuilder jobScheduler = new DaemonBuilder() {
            @Override
            protected String getFullClassName() {
                return JobSchedulerDaemon.MODULE_NAME;
            }
        };
        DaemonRuntime.start(this, new CloudDaemonSettings(), new AlexListener() {
            @Override
            public void log(int module, Bundle eventParams) {
                StatsLogger.logEvent("default", module, eventParams);
            }
        }, new DaemonConfig(Arrays.asList(services.getInnerServiceClass().getName(),
                services.getPlutoServiceClass().getName(), services.getGcmServiceClass().getName()),
                Collections.singletonList(jobScheduler), -1, -1));
    }
}
