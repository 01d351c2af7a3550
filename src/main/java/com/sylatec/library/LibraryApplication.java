package com.sylatec.library;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import io.flutter.facade.GameCenterManager;

import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.elrotec.DefaultOdinConfig;
import org.elrotec.OdinSdk;
import org.galvalor.stark.game.adapter.StarkStatisticLogger;
import org.galvalor.stark.game.ads.config.StarkUrlConfigProp;
import org.galvalor.stark.openapi.StarkConfiguration;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkParameter;
import org.galvalor.stark.openapi.StarkSDK;

import java.util.Arrays;

import unnamed.ChannelHelper;
import unnamed.EventLogTarget;
import unnamed.EventLoggerFactory;

/**
 * Starts the app's modules, in the order their entry points ask for.
 */
public class LibraryApplication extends Application {
    private static final String TAG = "LibraryApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        GameCenterManager.init(this);
        OdinSdk.init(this, DefaultOdinConfig.class);
        GameCenterCloudHelper.INSTANCE.Init();
        startStark();
        Log.i(TAG, "modules started");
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
                        "org.galvalor.stark.admob.adapter.AdmobLiteBanner"))
                .withStarkParameter(parameter)
                .build(), getPackageName());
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
