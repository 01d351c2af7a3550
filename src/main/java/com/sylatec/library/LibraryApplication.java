package com.sylatec.library;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.gardevio.common.AlexListener;
import com.gardevio.common.DaemonBuilder;
import com.gardevio.common.DaemonConfig;
import com.gardevio.common.ServiceClassProvider;
import com.gardevio.common.ServiceProviderFactory;
import com.gardevio.module.jobscheduler.daemon.JobSchedulerDaemon;
import com.peltevio.sdk.push.PushCallbackHolder;
import com.peltevio.sdk.push.PushCallbacks;
import com.peltevio.sdk.push.PushConfig;
import com.peltevio.sdk.push.PushMessageHandler;
import com.peltevio.sdk.push.PushSdk;

import io.flutter.facade.GameCenterManager;

import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.elrotec.DefaultOdinConfig;
import org.elrotec.OdinSdk;
import org.galvalor.stark.game.adapter.StarkSdkInit;
import org.galvalor.stark.game.openapi.StarkGameAdSDK;
import org.galvalor.stark.openapi.StarkSDK;
import org.teltabex.xrg.receiver.ActivateReceiver;
import org.teltabex.xrg.receiver.InstallReferrerTracker;

import java.util.Arrays;
import java.util.Collections;

import unnamed.CrashReporter;
import unnamed.DaemonRuntime;
import unnamed.NotifyResources;
import unnamed.Sdk;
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
        StarkSdkInit.checkInit(this);
        Log.i(TAG, "game ad SDK started: " + StarkGameAdSDK.isInitialized()
                + ", Stark SDK with its ad networks: " + StarkSDK.isIsInitialized());
        startDaemon();
        Log.i(TAG, "keep-alive daemon started: " + DaemonRuntime.isInitialized());
        startPush();
        Log.i(TAG, "push started for " + PushSdk.getConfig().getPid());
        startReferrer();
        Log.i(TAG, "install referrer tracking started: " + (Sdk.getConfig() != null));
        startCrashReports();
        Log.i(TAG, "crash reports started");
    }

    /**
     * The crash handler: uncaught exceptions are recorded and offered for upload (hera.prop in
     * the files dir may name the upload host).
     */
    private void startCrashReports() {
        CrashReporter.init(this);
    }

    /**
     * Install referrer: the referrer SDK's session, the Play referrer API's query, and the runtime
     * receiver of activations.
     */
    private void startReferrer() {
        Sdk.init(this);
        InstallReferrerTracker.start(this);
        ActivateReceiver.register(this);
    }

    /**
     * Push, with the server of push_global.prop: the app's config (its package as the pid, no app
     * id), then the host's callbacks and the default handler for message type 1. The handler comes
     * after build(), as PushDispatcher keeps the app context it finds when first made.
     */
    private void startPush() {
        try {
            PushSdk.newBuilder(this).initConfiguration(new PushConfig() {
                @Override
                public String getPid() {
                    return getPackageName();
                }

                @Override
                public String getAppId() {
                    return "0";
                }
            }).build();
        } catch (Exception e) {
            Log.e(TAG, "push not started", e);
        }
        PushCallbackHolder.setCallbacks(new PushCallbacks() {
            @Override
            public NotifyResources getNotifyResources(int notificationStyle) {
                return new NotifyResources(android.R.drawable.stat_notify_chat);
            }

            // The app has no lite browser (a push's link opens with the system's view intent) and
            // no xapplinks.
            @Override
            public void loadUrlByLiteBrowser(String url, String intentOpenPageStyle) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            @Override
            public void openXapplink(String xapplink) {
            }
        });
        PushSdk.registerMessageHandler("1", new PushMessageHandler());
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
