/*
 * Performs a one-time setup of the Stark ad SDK and its helper hooks, plus a separate per-activity
 * step. checkInit builds a StarkParameter from the channel id, a version name and URL callbacks.
 * It combines that parameter with the adapter class list and an allow-all load filter into a
 * StarkConfiguration and calls StarkSDK.init. It then installs the event reporter, sets
 * load-interval configs on two ad-source helpers, and registers FROpt with the application. The
 * URL and interval callbacks read StarkUrlConfigProp or StarkAdCloudProp each time they run, so
 * they return the values current at that moment rather than at init.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;

import org.galvalor.stark.admob.adapter.AdmobSourceHelper;
import org.galvalor.stark.facebook.opt.FROpt;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.config.StarkUrlConfigProp;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.openapi.IAllowLoaderAdListener;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConfiguration;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkParameter;
import org.galvalor.stark.openapi.StarkSDK;

import unnamed.ChannelHelper;
import unnamed.EventLogTarget;
import unnamed.EventLoggerFactory;

public class StarkSdkInit {

    private static final String TAG = "Stark.Game.StarkSdkInit";
    public static final boolean DEBUG = false;


    /**
     * Needs StarkContext.sApplication to be set before the call. While it is null, or context is
     * null, nothing happens and a later call can try again. Once StarkSDK reports itself
     * initialized, every further call returns at once, so repeat calls do nothing.
     */
    public static void checkInit(final Context context) {
        Application app = StarkContext.sApplication;
        if (app == null || context == null || StarkSDK.isIsInitialized()) {
            return;
        }

        // 初始化 SDK
        String[] adSourceClassNames = {
                "org.galvalor.stark.athena.adapter.AthenaNative",
                "org.galvalor.stark.admob.adapter.AdmobInterstitial",
                "org.galvalor.stark.admob.adapter.AdmobRewardAd",
                "org.galvalor.stark.admob.adapter.AdmobNative",
                "org.galvalor.stark.facebook.adapter.FacebookInterstitial",
                "org.galvalor.stark.facebook.adapter.FacebookReward",
                "org.galvalor.stark.facebook.adapter.FacebookNative",
                "org.galvalor.stark.adcolony.adapter.AdColonyRewardAd",
                "org.galvalor.stark.adcolony.adapter.AdColonyInterstitialAd",
                "org.galvalor.stark.applovin.adapter.AppLovinRewardAd",
                "org.galvalor.stark.applovin.adapter.AppLovinInterstitial",
                "org.galvalor.stark.unity.adapter.UnityRewardAd",
                "org.galvalor.stark.unity.adapter.UnityInterstitial",
                "org.galvalor.stark.vungle.adapter.VungleRewardAd",
                "org.galvalor.stark.vungle.adapter.VungleInterstitial",
                "org.galvalor.stark.mopub.adapter.MopubReward",
                "org.galvalor.stark.mopub.adapter.MopubInterstitial",
                "org.galvalor.stark.mopub.adapter.MopubNative",
                "org.galvalor.stark.ironsource.IronSourceRewardAd",
                "org.galvalor.stark.ironsource.IronSourceInterstitial",
                "org.galvalor.stark.facebook.adapter.FacebookLiteBanner",
                "org.galvalor.stark.admob.adapter.AdmobLiteBanner",
                "org.galvalor.stark.mopub.adapter.MoPubLiteBanner",
                "org.galvalor.stark.applovin.adapter.AppLovinLiteBanner",
                "org.galvalor.stark.chartboost.adapter.ChartBoostRewardAd",
                "org.galvalor.stark.chartboost.adapter.ChartBoostInterstitial",
                "org.galvalor.stark.inmobi.adapter.InMobiBanner",
                "org.galvalor.stark.inmobi.adapter.InMobiNative",
                "org.galvalor.stark.inmobi.adapter.InMobiInterstitial",
                "org.galvalor.stark.inmobi.adapter.InMobiReward",
                "org.galvalor.stark.inneractive.adapter.InnerActiveLiteBanner",
                "org.galvalor.stark.inneractive.adapter.InnerActiveReward",
                "org.galvalor.stark.inneractive.adapter.InnerActiveInterstitial",
                "org.galvalor.stark.display.adapter.DisplayInterstitial",
                "org.galvalor.stark.tapjoy.adapter.TapjoyInterstitial",
                "org.galvalor.stark.tapjoy.adapter.TapjoyRewardAd",
                "org.galvalor.stark.smaato.adapter.SmaatoInterstitial",
                "org.galvalor.stark.youappi.adapter.YouappiInterstitial",
                "org.galvalor.stark.startapp.adapter.StartAppInterstitial",
                "org.galvalor.stark.startapp.adapter.StartAppRewardAd"
        };

        // The adapters above are given as fully qualified class-name strings, not class
        // references. The channel id is read through the application context, and the version name
        // is fixed at "1.0" whatever the app's real version is.
        StarkParameter parameter = new StarkParameter.Builder()
                .setChannelId(ChannelHelper.getChannelId(app.getApplicationContext()))
                .setAppVersionName("1.0")
                .setStarkUrlHandler(new StarkParameter.StarkUrlHandler() {
                    // Uses the context captured from checkInit's argument to look up
                    // StarkUrlConfigProp on every call, so the offer URL reflects the
                    // configuration at request time.
                    @Override
                    public String getAdOfferServerUrl() {
                        return StarkUrlConfigProp.getInstance(context).getAdOfferServerUrl();
                    }

                    // Does the same live lookup for the strategy server URL.
                    @Override
                    public String getAdStrategyServerUrl() {
                        return StarkUrlConfigProp.getInstance(context).getAdStrategyServerUrl();
                    }
                })
                .build();
        // The configuration bundles the parameter above with the adapter class list. StarkSDK.init
        // then receives it together with the app's package name.
        StarkConfiguration sdkConfig = new StarkConfiguration.Builder()
                .withAllowLoaderAdListener(new IAllowLoaderAdListener() {
                    // Every load request is allowed, whatever the position, source or ad type.
                    @Override
                    public boolean isAllowLoaderAd(String adPosition, String adSource, StarkAdType adType) {
                        return true;
                    }
                })
                .withAdSourceListToInit(Arrays.asList(adSourceClassNames))
                .withStarkParameter(parameter)
                .build();
        // Initializes with the Application, not the context passed in.
        StarkSDK.init(app, sdkConfig, app.getPackageName());

        //初始化上报方法
        StarkEventsReporter.init(new StarkEventsReporter.IEventsReporter() {
            // Events aimed at a simplified target go, by name only, to the logger that
            // EventLoggerFactory returns for that target.
            @Override
            public void LogEventSimplifyLogger(EventLogTarget target, String eventName) {
                EventLoggerFactory.getLogger(target).log(eventName);
            }

            // Typed events with a Bundle are forwarded to StarkStatisticLogger; the Context
            // argument is not used.
            @Override
            public void logEvent(Context context, int eventType, Bundle params) {
                StarkStatisticLogger.logEvent(eventType, params);
            }

            @Override
            public void logEventThenFlush(Context context, int eventType, Bundle params) {
                StarkStatisticLogger.logEvent(eventType, params);
            }
        });

        // Supplies the minimum load interval from cloud properties. Because it is read on every
        // call, updated cloud values apply without registering again.
        AdmobSourceHelper.setsAdmobSourceConfig(new AdmobSourceHelper.IAdmobSourceConfig() {
            @Override
            public long getLoadIntervalLimitTime() {
                return StarkAdCloudProp.getInstance().getAdmobLoadIntervalTIime();
            }
        });

        // This helper gets both a load interval and a too-frequent protection time, each also read
        // live from StarkAdCloudProp.
        FbSourceHelper.setsFbSourceConfig(new FbSourceHelper.IFbSourceConfig() {
            @Override
            public long getLoadIntervalLimitTime() {
                return StarkAdCloudProp.getInstance().getFacebookLoadIntervalTIime();
            }

            @Override
            public long getTooFrequentProtectionTime() {
                return StarkAdCloudProp.getInstance().getFacebookLoadTooFrequentlyProtectionTime();
            }
        });
        FROpt.register(app);

    }


    /**
     * Hands the activity to StarkSDK with a fixed subset of the adapter classes used in checkInit;
     * none of the Native adapters appear here. A null activity is ignored, and this method does
     * not call checkInit itself.
     */
    public static void initActivity(Activity activity) {
        if (activity != null) {
            String[] adSourceClassNames = {
                    "org.galvalor.stark.admob.adapter.AdmobInterstitial",
                    "org.galvalor.stark.admob.adapter.AdmobRewardAd",
                    "org.galvalor.stark.facebook.adapter.FacebookInterstitial",
                    "org.galvalor.stark.facebook.adapter.FacebookReward",
                    "org.galvalor.stark.adcolony.adapter.AdColonyRewardAd",
                    "org.galvalor.stark.applovin.adapter.AppLovinRewardAd",
                    "org.galvalor.stark.applovin.adapter.AppLovinInterstitial",
                    "org.galvalor.stark.unity.adapter.UnityRewardAd",
                    "org.galvalor.stark.vungle.adapter.VungleRewardAd",
                    "org.galvalor.stark.adcolony.adapter.AdColonyInterstitialAd",
                    "org.galvalor.stark.vungle.adapter.VungleInterstitial",
                    "org.galvalor.stark.mopub.adapter.MopubReward",
                    "org.galvalor.stark.mopub.adapter.MopubInterstitial",
                    "org.galvalor.stark.ironsource.IronSourceRewardAd",
                    "org.galvalor.stark.ironsource.IronSourceInterstitial",
                    "org.galvalor.stark.facebook.adapter.FacebookLiteBanner",
                    "org.galvalor.stark.admob.adapter.AdmobLiteBanner",
                    "org.galvalor.stark.mopub.adapter.MoPubLiteBanner",
                    "org.galvalor.stark.applovin.adapter.AppLovinLiteBanner",
                    "org.galvalor.stark.chartboost.adapter.ChartBoostRewardAd",
                    "org.galvalor.stark.chartboost.adapter.ChartBoostInterstitial"
            };
            StarkSDK.initActivity(activity, adSourceClassNames);
        }
    }
}
