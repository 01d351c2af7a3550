/*
 * Entry point that runs SDK setup once per process: init starts AppInitializer and then OdinCore
 * with the given application and config class. getAndSet flips the flag before either init runs,
 * so any later or concurrent call does nothing. From that moment isInitialized reports true, even
 * while setup is still running.
 */
package org.elrotec;

import android.app.Application;
import android.support.annotation.MainThread;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppInitializer;
import unnamed.OdinCore;

/**
 * 底层基础库入口
 */
public class OdinSdk {

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    @Deprecated
    public static void initLegacy(Application app) {
    }

    /**
     * @param application application
     * @param odinConfigCls config class
     */
    @MainThread
    public static void init(Application application,
                            Class<? extends OdinConfig> odinConfigCls) {
        if (!initialized.getAndSet(true)) {
            AppInitializer.init(application);
            OdinCore.init(application, odinConfigCls);
        }
    }

    public static boolean isInitialized() {
        return initialized.get();
    }
}
