/*
 * Keeps process-wide state for the keep-alive daemon modules. start records the host's settings
 * and listener, then builds each module by reflection from its builder's class name. Modules that
 * started are kept with their params in two parallel lists. stop walks those lists in order, stops
 * each module and clears both lists. Both methods are synchronized on the class so the lists stay
 * the same length, and every outcome is logged as an analytics bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.gardevio.common.AlexListener;
import com.gardevio.common.AppConfig;
import com.gardevio.common.DaemonBuilder;
import com.gardevio.common.DaemonConfig;
import com.gardevio.common.DaemonParam;
import com.gardevio.common.DaemonPrefs;
import com.gardevio.common.DaemonSettings;
import com.gardevio.common.IGardevioDaemon;
import com.gardevio.common.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the host's settings and listener, and starts or stops the daemon modules of a
 * DaemonConfig. Each module's outcome goes to the listener as a start or stop bundle.
 */
public class DaemonRuntime {
    private static volatile boolean sInitialized;
    private static volatile DaemonSettings sSettings;
    private static volatile AlexListener sListener;
    /**
     * Parallel to sParams: index i in each list belongs to the same module. Only modules whose
     * start returned true are added.
     */
    private static final List<IGardevioDaemon> sDaemons = new ArrayList<>();
    private static final List<DaemonParam> sParams = new ArrayList<>();

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static DaemonSettings getSettings() {
        return sSettings;
    }

    public static AlexListener getListener() {
        return sListener;
    }

    /**
     * Stores the config's keep-alive services, then makes each builder's module by its class name
     * and starts it.
     */
    public static synchronized void start(Context context, DaemonSettings settings,
                                          AlexListener listener, DaemonConfig config) {
        sSettings = settings;
        sListener = listener;
        // Set before any module starts and never reset by stop, so isInitialized stays true after
        // stop.
        sInitialized = true;

        DaemonPrefs.setKeepLiveServices(context, config.getKeepServices());
        for (DaemonBuilder builder : config.prepareBuilders()) {
            DaemonParam param = builder.build();
            String name = param.getString(DaemonBuilder.DAEMON_MODEL_NAME);
            // Any result that is not an IGardevioDaemon, null included, is logged as a start
            // failure and skipped. The remaining builders still run.
            Object daemon = ReflectUtil.newInstance(name);
            if (!(daemon instanceof IGardevioDaemon)) {
                log(AppConfig.Analytics.createStartFailBundle(name, "no daemon class"));
                continue;
            }

            IGardevioDaemon gardevioDaemon = (IGardevioDaemon) daemon;
            if (gardevioDaemon.startGardevioDaemon(context, listener, param)) {
                sDaemons.add(gardevioDaemon);
                sParams.add(param);
                log(AppConfig.Analytics.createStartSucBundle(name));
            } else {
                log(AppConfig.Analytics.createStartFailBundle(name, gardevioDaemon.getError()));
            }
        }
    }

    /**
     * Stops the modules that started.
     */
    public static synchronized void stop(Context context) {
        // Uses the same index in both lists; they are added to and cleared together, so the
        // indices line up.
        for (int i = 0; i < sDaemons.size(); i++) {
            IGardevioDaemon daemon = sDaemons.get(i);
            DaemonParam param = sParams.get(i);
            String name = param.getString(DaemonBuilder.DAEMON_MODEL_NAME);
            // A failed stop is only logged; the module is still dropped when the lists are cleared
            // below.
            if (daemon.stopGardevioDaemon(context, sListener, param)) {
                log(AppConfig.Analytics.createStopSucBundle(name));
            } else {
                log(AppConfig.Analytics.createStopFailBundle(name, daemon.getError()));
            }
        }
        // Clearing lets a later start fill the lists afresh. Calling start twice without stop
        // would keep both rounds of modules.
        sDaemons.clear();
        sParams.clear();
    }

    private static void log(Bundle bundle) {
        AppConfig.Analytics.log(AppConfig.Analytics.PLUTO_KEEP_ALIVE_ANALYTICS, bundle);
    }
}
