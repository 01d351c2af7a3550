/*
 * Process-wide holder of the remote config file stark_f_opt.prop. It is read through
 * BaseRemoteConfig getters, with fallbacks for missing or negative values.
 */
package org.galvalor.stark.facebook.opt;

import android.content.Context;

import unnamed.BaseRemoteConfig;

public class FCROptConfig extends BaseRemoteConfig {

    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built object
     * to other threads.
     */
    private static volatile FCROptConfig INSTANCE;

    public static final String REMOTE_CONFIG_NAME = "stark_f_opt.prop";


    private FCROptConfig(Context applicationContext) {
        super(applicationContext, REMOTE_CONFIG_NAME);
    }

    public static FCROptConfig getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (FCROptConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FCROptConfig(context.getApplicationContext());
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Always replaces the singleton, so later getInstance calls see a freshly loaded file.
     */
    public static void reload(Context context) {

        synchronized (FCROptConfig.class) {
            INSTANCE = new FCROptConfig(context.getApplicationContext());

        }

    }


    /**
     * 广告位对应的 _FC_D_MS 时长, 单位 ms, 配置为负值时返回 1000
     */
    public long getFCDMS(String placementId) {
        // A missing key gives 0, which is returned unchanged.
        long ms = getLong(placementId + "_FC_D_MS", 0);

        if (ms < 0) {
            return 1000;
        } else {
            return ms;
        }
    }

    public long getFROptTime() {
        // Missing and negative values both give 2000 ms.
        long time = getLong("fr.opt.ms", 2000);
        if (time < 0) {
            return 2000;
        }
        return time;
    }

    public boolean isEnableFROpt() {
        // Only a positive value enables the option; a missing key or 0 disables it.
        return getInt("fr.opt.e", 0) > 0;
    }


}
