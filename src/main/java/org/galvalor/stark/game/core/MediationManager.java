/*
 * Singleton that ties the game's ad layer to the app lifecycle. init sends ProxyAlexLogger events
 * to GameStatisticLogger, starts the cloud-config helper and consent support, makes every remote
 * type update reset all four ad dispatchers, and registers lifecycle callbacks. Those callbacks
 * pick a main activity by class name. They pass its create, start, resume, pause and destroy
 * events to the rewarded, interstitial, banner and native dispatchers. On each main creation they
 * also register a connectivity receiver, start rewarded and interstitial loads and run the
 * splash-interstitial counter.
 */
package org.galvalor.stark.game.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.interstitial.SplashInterAdManager;
import org.galvalor.stark.game.logger.GameStatisticLogger;
import org.galvalor.stark.game.utils.NetworkChangedReceiver;
import org.galvalor.stark.openapi.StarkConsentSupport;

import unnamed.ProxyAlexLogger;
import unnamed.SpUtils;

public class MediationManager {

    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.MediationManager";

    /**
     * 闪屏 interstitial 展示前的延迟
     */
    private long splashShowDelayMs;
    /**
     * 闪屏 interstitial 展示前需达到的进入次数阈值
     */
    private int splashNewProCount;


    private XalServiceHelper mXalServiceHelper;

    /**
     * Construction method
     */
    private MediationManager(Context context) {
        mXalServiceHelper = new XalServiceHelper(context);
    }


    private static MediationManager INSTANCE;

    /**
     * Lazily creates the one instance under the class lock; the context is used only on the first
     * call, and later contexts are ignored.
     */
    @NonNull
    public synchronized static MediationManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MediationManager(context);
        }
        return INSTANCE;
    }


    /**
     * Routes every event from ProxyAlexLogger into GameStatisticLogger. Both logEvent overloads end in the
     * same value/bundle call. The floating-view callbacks do nothing.
     */
    private void initProxyAlexLogger() {

        ProxyAlexLogger.setProxy(new ProxyAlexLogger.Proxy() {
            @Override
            public void logEvent(int value, Bundle bundle) {
                GameStatisticLogger.logEvent(value, bundle);
            }

            @Override
            public void logEvent(String event, int value, Bundle bundle) {
                GameStatisticLogger.logEvent(value, bundle);
            }

            public void logEventStateBoolean(String param, boolean status, boolean isFlush) {
                GameStatisticLogger.logEventStateBoolean(param, status, isFlush);
            }

            public void logEventStateString(String param, String status, String extra) {
                GameStatisticLogger.logEventStateString(param, status, extra);
            }

            public void logEventThenFlush(int value, Bundle bundle) {
                GameStatisticLogger.logEventThenFlush(value, bundle);
            }

            public void onFloatingViewGone(String action) {

            }

            public void onFloatingViewShownAtDuration(String action, long durationSeconds) {

            }

            public void onFloatingViewVisible(String action) {

            }
        });

    }



    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        // Counts every activity created minus every one destroyed, main or not, because the
        // increment and the decrement both run before the main-activity check.
        private int activityCount = 0;
        // Local class name of the activity created while the count was 1. Every activity with that
        // class name is then treated as main, so a recreated main activity passes the checks
        // below. For example, Main is created (count 1, name Main), then Settings is created
        // (count 2) and is counted but skipped.
        private String activityName;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityCount++;
            if (activityCount == 1) { // 首个创建的 Activity 视为主 Activity
                activityName = activity.getLocalClassName();
            }
            // Non-main activities stop here after being counted.
            if (TextUtils.isEmpty(activityName) || !activityName.equals(activity.getLocalClassName())) {
                return;
            }

            // The dispatchers store the activity before any load runs, so a later load or reset
            // that gets no activity can fall back to this one.
            RewardedDispatcher.getInstance().onMainActivityCreate(activity);
            InterstitialDispatcher.getInstance().onMainActivityCreate(activity);
            BannerDispatcher.getInstance().onMainActivityCreate(activity);
            NativeDispatcher.getInstance().onMainActivityCreate(activity);

            // A new receiver is made for each main-activity creation and registered on that
            // activity. Each one is kept per activity, and onActivityDestroyed unregisters it
            // from the same activity.
            networkChangedReceiver = new NetworkChangedReceiver();
            networkReceivers.put(activity, networkChangedReceiver);
            IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(networkChangedReceiver,networkFilter);


            // Only rewarded and interstitial ads are loaded here; banner and native get lifecycle
            // calls but no load from this class.
            RewardedDispatcher.getInstance().loadAd(activity);
            InterstitialDispatcher.getInstance().loadAd(activity);
            showSpalshAd(activity);
        }

        // Holds only the receiver made last; unregistering goes through the map, which keeps one
        // receiver per main activity.
        NetworkChangedReceiver networkChangedReceiver;
        private final Map<Activity, NetworkChangedReceiver> networkReceivers = new HashMap<Activity, NetworkChangedReceiver>();

        @Override
        public void onActivityStarted(Activity activity) {
            if (TextUtils.isEmpty(activityName) || !activityName.equals(activity.getLocalClassName())) {
                return;
            }

            RewardedDispatcher.getInstance().onMainActivityStart(activity);
            InterstitialDispatcher.getInstance().onMainActivityStart(activity);
            BannerDispatcher.getInstance().onMainActivityStart(activity);
            NativeDispatcher.getInstance().onMainActivityStart(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (TextUtils.isEmpty(activityName) || !activityName.equals(activity.getLocalClassName())) {
                return;
            }
            RewardedDispatcher.getInstance().onMainActivityResume(activity);
            InterstitialDispatcher.getInstance().onMainActivityResume(activity);
            BannerDispatcher.getInstance().onMainActivityResume(activity);
            NativeDispatcher.getInstance().onMainActivityResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (TextUtils.isEmpty(activityName) || !activityName.equals(activity.getLocalClassName())) {
                return;
            }
            RewardedDispatcher.getInstance().onMainActivityPause(activity);
            InterstitialDispatcher.getInstance().onMainActivityPause(activity);
            BannerDispatcher.getInstance().onMainActivityPause(activity);
            NativeDispatcher.getInstance().onMainActivityPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The floor at 0 means a destroy with no matching create cannot push the count below
            // zero, which would stop the next creation from reaching 1 and setting the main name.
            activityCount--;
            if (activityCount < 0) {
                activityCount = 0;
            }
            if (TextUtils.isEmpty(activityName) || !activityName.equals(activity.getLocalClassName())) {
                return;
            }

            RewardedDispatcher.getInstance().onMainActivityDestroy(activity);
            InterstitialDispatcher.getInstance().onMainActivityDestroy(activity);
            BannerDispatcher.getInstance().onMainActivityDestroy(activity);
            NativeDispatcher.getInstance().onMainActivityDestroy(activity);
            // remove returns null when no receiver was registered for this instance, and then
            // nothing is unregistered.
            NetworkChangedReceiver receiver = networkReceivers.remove(activity);
            if (receiver != null) {
                // The static isFrist flag is set back to true, and any exception from
                // unregisterReceiver is caught and dropped so the callback returns normally.
                try {
                    NetworkChangedReceiver.isFrist = true;
                    activity.unregisterReceiver(receiver);
                } catch (Exception e) {

                }
            }
        }
    };

    @Deprecated
    private boolean isMainActivity(Activity activity) {

        return null != activity && activity.getLocalClassName().endsWith("UnityPlayerActivity");
    }

    private void resetMediation() {
        RewardedDispatcher.getInstance().resetMediation();
        InterstitialDispatcher.getInstance().resetMediation();
        BannerDispatcher.getInstance().resetMediation();
        NativeDispatcher.getInstance().resetMediation();
    }


    /**
     * Only detaches the remote-update listener: later type updates no longer reset the
     * dispatchers, while the lifecycle callbacks stay registered.
     */
    public void destroy() {
        mXalServiceHelper.setRemoteUpdateListener(null);
    }

    public void init(@NonNull Application app) {

        initProxyAlexLogger();

        mXalServiceHelper.init();
        StarkConsentSupport.init(app.getApplicationContext());

        // The reported type is not used; any update resets all four dispatchers.
        mXalServiceHelper.setRemoteUpdateListener(new XalServiceHelper.RmoteUpdateListener() {

            @Override
            public void onRmoteTypeUpdate(int type) {
                resetMediation();
            }
        });
        // Registered last; activities created before this call are never seen, so the first
        // activity created afterwards becomes the main one.
        app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }


    /**
     * Counts main-activity creations in shared preferences and shows the splash interstitial once
     * the count reaches the cloud threshold. With a threshold of 3 and nothing stored, the first
     * call reads the default 1 and stores 2, and the second stores 3. The third finds 3 not below
     * 3 and loads the ad. The stored value stays at 3, so every later call loads it too.
     */
    private void showSpalshAd(Context activity) {

        int currentProCount = SpUtils.getInt(activity, SharePrefContent.AD_GAME_FILE_NAME, SharePrefContent.AD_GAME_SPLASH_USER_INTER_GAME_RECORD, 1);

        // Both cloud values are fetched once and cached in fields; a cached 0 counts as not
        // fetched, so a cloud value of 0 is fetched again on each call.
        if (splashNewProCount == 0) {

            splashNewProCount = StarkAdCloudProp.getInstance().getSplashNewProCount();
        }
        if (splashShowDelayMs == 0L) {

            splashShowDelayMs = StarkAdCloudProp.getInstance().getSplashShowDelayMs();
        }
        // A threshold of 0 or 1 makes the very first call load the ad, since the stored default is
        // 1.
        if (currentProCount < splashNewProCount) {
            SpUtils.putInt(activity, SharePrefContent.AD_GAME_FILE_NAME, SharePrefContent.AD_GAME_SPLASH_USER_INTER_GAME_RECORD, ++currentProCount);
        } else {
            SplashInterAdManager.getInstance().loadInterstitialAd();

            // The Handler binds to the calling thread's looper, which is the main thread for
            // lifecycle callbacks. After the delay the ad is shown only if it is ready then; there
            // is no retry.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SplashInterAdManager.getInstance().isInterstitialAdReady()) {
                        SplashInterAdManager.getInstance().showInterstitialAd();
                    }
                }
            }, splashShowDelayMs);
        }
    }


}
