package com.sylatec.library;

import android.app.Application;
import android.content.Context;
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
import org.galvalor.stark.facebook.opt.FROpt;
import org.galvalor.stark.game.adapter.StarkStatisticLogger;
import org.galvalor.stark.game.ads.config.StarkUrlConfigProp;
import org.galvalor.stark.openapi.StarkConfiguration;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkParameter;
import org.galvalor.stark.openapi.StarkSDK;

import java.util.Arrays;
import java.util.Collections;

import unnamed.ChannelHelper;
import unnamed.DaemonRuntime;
import unnamed.EventLogTarget;
import unnamed.EventLoggerFactory;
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
        startStark();
        Log.i(TAG, "Stark ad SDK started: " + StarkSDK.isIsInitialized());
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

    /**
     * The ad SDK with the ad networks built into the app; its servers come from
     * stark_config_url.prop and its events go to the "StarkSDK" events logger.
     */
    private void startStark() {
        final Context context = getApplicationContext();
        StarkParameter parameter = new StarkParameter.Builder()
                .setChannelId(ChannelHelper.getChannelId(context))
                .setAppVersionName("1.0")
                .setStarkUrlHandler(new StarkParameter.StarkUrlHandler() {
                    @Override
                    public String getAdOfferServerUrl() {
                        return StarkUrlConfigProp.getInstance(context).getAdOfferServerUrl();
                    }

                    @Override
                    public String getAdStrategyServerUrl() {
                        return StarkUrlConfigProp.getInstance(context).getAdStrategyServerUrl();
                    }
                })
                .build();
        StarkSDK.init(this, new StarkConfiguration.Builder()
                .withAdSourceListToInit(Arrays.asList(
                        "org.galvalor.stark.athena.adapter.AthenaNative",
                        "org.galvalor.stark.admob.adapter.AdmobInterstitial",
                        "org.galvalor.stark.admob.adapter.AdmobRewardAd",
                        "org.galvalor.stark.admob.adapter.AdmobNative",
                        "org.galvalor.stark.admob.adapter.AdmobLiteBanner",
                        "org.galvalor.stark.facebook.adapter.FacebookInterstitial",
                        "org.galvalor.stark.facebook.adapter.FacebookReward",
                        "org.galvalor.stark.facebook.adapter.FacebookNative",
                        "org.galvalor.stark.facebook.adapter.FacebookLiteBanner",
                        "org.galvalor.stark.applovin.adapter.AppLovinRewardAd",
                        "org.galvalor.stark.applovin.adapter.AppLovinInterstitial",
                        "org.galvalor.stark.applovin.adapter.AppLovinLiteBanner",
                        "org.galvalor.stark.unity.adapter.UnityRewardAd",
                        "org.galvalor.stark.unity.adapter.UnityInterstitial",
                        "org.galvalor.stark.chartboost.adapter.ChartBoostRewardAd",
                        "org.galvalor.stark.chartboost.adapter.ChartBoostInterstitial"))
                .withStarkParameter(parameter)
                .build(), getPackageName());
        FROpt.register(this);
        StarkEventsReporter.init(new StarkEventsReporter.IEventsReporter() {
            @Override
            public void LogEventSimplifyLogger(EventLogTarget target, String message) {
                EventLoggerFactory.getLogger(target).log(message);
            }

            @Override
            public void logEvent(Context context, int eventId, Bundle data) {
                StarkStatisticLogger.logEvent(eventId, data);
            }

            @Override
            public void logEventThenFlush(Context context, int eventId, Bundle data) {
                StarkStatisticLogger.logEventThenFlush(eventId, data);
            }
        });
    }
}
