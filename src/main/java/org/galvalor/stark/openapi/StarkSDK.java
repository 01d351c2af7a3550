/*
 * Static entry point of the SDK. init checks its arguments on every call, but only the first call
 * does setup. That setup stores the application context and configuration and reads the SDK
 * version code from manifest meta-data. It also starts a background task that loads remote config
 * and resolves the product tag, and it initializes the configured ad sources. It starts the
 * main-process worker when running in the named main process and sets up the in-memory ad cache.
 * initActivity lets each listed ad source bind to an Activity, and the onXxx methods forward
 * Activity lifecycle events to StarkLifecycleManager.
 */
package org.galvalor.stark.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Task;

import java.util.List;
import java.util.concurrent.Callable;

import org.galvalor.stark.common.MetaDataUtils;
import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.cache.AdMemoryCache;
import org.galvalor.stark.core.network.CustomNetWorkFactory;
import org.galvalor.stark.core.worker.MainProcessWorker;

import unnamed.ProcessUtils;
import unnamed.ProductTagUtils;

public class StarkSDK {
    public static final String TAG = "StarkSDK";
    public static final boolean DEBUG = false;

    /**
     * Stays 0 if the stark_vc meta-data entry is missing or unreadable, because exceptions from
     * that lookup are swallowed.
     */
    private static int sdkVersionCode;
    /**
     * Once true, every later init call does no setup, so the first configuration passed wins.
     */
    private static boolean initialized;
    /**
     * Volatile so the double-checked lazy load in getProductTag sees a tag written by another
     * thread.
     */
    private static volatile String productTag;
    private static Context context;
    private static StarkConfiguration configuration;
    private static boolean aBrand = false;

    /**
     * Both arguments are validated before any source is touched. Each failure throws
     * IllegalStateException.
     */
    private static void checkInitActivity(Activity activity, String[] starkList) {
        if (activity == null) {
            throw new IllegalStateException("The Activity parameter is empty");
        }
        if (starkList == null) {
            throw new IllegalStateException("Must config the stark list first!!");
        }
        initStarkActivity(activity, starkList);
    }

    /**
     * Does nothing when init has not stored a configuration. Each named source is looked up in
     * CustomNetWorkFactory and initialized only if it reports isSupport().
     */
    private static void initSources(Context context) {
        if (configuration != null) {
            List<String> toInitSourceList = configuration.getToInitSourceList();
            if (!toInitSourceList.isEmpty()) {
                for (String initSource : toInitSourceList) {
                    if (!TextUtils.isEmpty(initSource)) {
                        // Exceptions from one source are swallowed, so a failing source neither
                        // stops the rest of the list nor aborts init.
                        try {
                            BaseCustomNetWork customNetwork = CustomNetWorkFactory.getNetWork(initSource);
                            if (customNetwork != null && customNetwork.isSupport()) {
                                customNetwork.init(context);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * The main activity is updated once for each supported source, every time to the same
     * activity. If no source is supported, it is not updated at all.
     */
    private static void initStarkActivity(Activity activity, String[] starkList) {
        for (String source : starkList) {
            if (!TextUtils.isEmpty(source)) {
                // Catching per source means one bad source name or a failing initActivity still
                // lets the remaining sources run.
                try {
                    BaseCustomNetWork customNetwork = CustomNetWorkFactory.getNetWork(source);
                    if (customNetwork != null && customNetwork.isSupport()) {
                        customNetwork.initActivity(activity);
                        StarkLifecycleManager lifecycleManager =
                                StarkLifecycleManager.getInstance(activity.getApplicationContext());
                        lifecycleManager.updateMainActivity(activity);
                    }
                } catch (Exception ignored) {
                    // ignore
                }
            }
        }
    }

    /**
     * A null context yields an empty string. A missing tag yields null, because productTag stays
     * null when ProductTagUtils returns nothing.
     */
    public static String getProductTag(Context context) {
        if (context == null) {
            return "";
        }
        // Double-checked locking. The unlocked check skips the lock once a tag is cached, and the
        // second check under the lock stops two threads from both loading it. The lock is the
        // interned literal "LOCK_SYNC", shared with any other code that locks the same literal.
        if (TextUtils.isEmpty(productTag)) {
            synchronized ("LOCK_SYNC") {
                if (TextUtils.isEmpty(productTag)) {
                    List<String> list = ProductTagUtils.getProductTags(context);
                    if (list != null && !list.isEmpty()) {
                        // Only the first tag is kept. An empty result leaves productTag null, so
                        // the next call tries again.
                        productTag = list.get(0);
                    }
                }
            }
        }
        return productTag;
    }

    public static int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public static StarkConfiguration getStarkConfiguration() {
        return configuration;
    }

    public static int getStarkDebugType() {
        // Returns 0 before init. After init, the configuration must carry a StarkParameter,
        // because its debug type is read without a null check.
        return configuration == null ? 0 : configuration.getStarkParameter().getStarkDebugType();
    }

    public static StarkParameter getStarkParameter() {
        return configuration == null ? null : configuration.getStarkParameter();
    }

    /**
     * The application both supplies the context and is registered with StarkGlobalParameter.
     */
    public static void init(Application application, StarkConfiguration configuration,
                            String mainProcessName) {
        if (application == null) {
            throw new IllegalStateException("The application parameter is empty");
        }
        init(application.getApplicationContext(), application, configuration, mainProcessName);
    }

    public static void init(Context context, Application application,
                            StarkConfiguration configuration, String mainProcessName) {
        // These checks run on every call, even after initialization, so a bad call still throws.
        if (context == null) {
            throw new IllegalStateException("The Context parameter is empty");
        }
        if (configuration == null) {
            throw new IllegalStateException("Must config the stark configuration first!!");
        }
        if (TextUtils.isEmpty(mainProcessName)) {
            throw new IllegalStateException("MainProcessName parameter is empty");
        }
        if (!initialized) {
            StarkSDK.context = context.getApplicationContext();
            StarkGlobalParameter.sContext = context.getApplicationContext();
            if (application != null) {
                StarkGlobalParameter.setStarkApplication(application);
            }
            // The flag is set before the remaining steps, so it stays true even if a later step
            // throws, and a retried init then does nothing.
            initialized = true;
            StarkSDK.configuration = configuration;
            // Copied into a static field so isABrand can be read without going through the
            // configuration.
            aBrand = StarkSDK.configuration.isABrand();
            try {
                sdkVersionCode = MetaDataUtils.getMetaDataInt(context, "stark_vc");
            } catch (Exception e) {
            }
            // Runs on a Bolts background thread and is not awaited. init returns before remote
            // config is loaded or the product tag is known.
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() {
                    StarkRemoteConfig.loadConfig();
                    StarkSDK.getProductTag(StarkSDK.context);
                    return null;
                }
            }).makeVoid();

            // Runs synchronously on the calling thread and in every process, unlike the worker
            // below.
            initSources(StarkSDK.context);
            // only started in the main process
            if (mainProcessName.equals(ProcessUtils.getCurrentProcessName())) {
                // Uses exact string equality with the current process name. For example, a process
                // whose name adds a ":remote" suffix does not match.
                MainProcessWorker.getInstance(StarkSDK.context).start();
            }

            // Set up last, and in every process.
            AdMemoryCache.init();
        }

    }

    @Deprecated
    public static void init(Context context, StarkConfiguration configuration,
                            String mainProcessName) {
        // Passes no Application, so StarkGlobalParameter keeps whatever application it already has
        // unless setApplication is called.
        init(context, null, configuration, mainProcessName);
    }

    /**
     * Throws IllegalStateException for a null activity or list. Null or empty entries in the list
     * are skipped.
     */
    public static void initActivity(Activity activity, String[] starkList) {
        checkInitActivity(activity, starkList);
    }

    public static void initConsent(Context context) {
        StarkConsentSupport.init(context);
    }

    public static boolean isABrand() {
        return aBrand;
    }

    public static boolean isAdPositionClosed(Context context, String position) {
        // Inverts GlobalConfig's open check, so a position is closed exactly when it is not open.
        return !GlobalConfig.getInstance(context).isPositionOpen(position);
    }

    public static boolean isIsInitialized() {
        return initialized;
    }

    public static boolean isStarkDebug() {
        // Any positive debug type counts as debug, for example 1 from setStarkDebug. Zero and
        // negative values do not.
        return getStarkDebugType() > 0;
    }

    public static void onBackPressed(@NonNull Activity activity) {
        // The activity is passed as Context, which only matters on the first getInstance call. The
        // lifecycle manager does not keep it.
        StarkLifecycleManager.getInstance(activity).onBackPressed(activity);
    }

    public static void onCreate(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onCreate(activity);
    }

    public static void onDestroy(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onDestroy(activity);
    }

    public static void onPause(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onPause(activity);
    }

    public static void onRestart(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onRestart(activity);
    }

    public static void onResume(@NonNull Activity activity) {
        // Besides forwarding the event, the lifecycle manager records this activity as the main
        // activity after its listeners run.
        StarkLifecycleManager.getInstance(activity).onResume(activity);
    }

    public static void onStart(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onStart(activity);
    }

    public static void onStop(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onStop(activity);
    }

    public static void reloadConfig(String productId) {
        StarkRemoteConfig.reload(productId);
    }

    /**
     * Registers the application whether or not init has run, and replaces one set earlier by init.
     */
    public static void setApplication(Application application) {
        if (initialized) {

        }
        StarkGlobalParameter.setStarkApplication(application);
    }
}
