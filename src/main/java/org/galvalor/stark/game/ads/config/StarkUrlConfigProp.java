/*
 * Supplies the ad strategy and offer server endpoints, read from stark_config_url.prop through
 * BaseProp, with built-in defaults for missing keys. getInstance creates the shared instance once.
 * reload replaces it under the same lock, so later getInstance calls see the reread file, while
 * references taken earlier keep the old values.
 */
package org.galvalor.stark.game.ads.config;

import android.content.Context;

import unnamed.BaseProp;

public class StarkUrlConfigProp extends BaseProp {

    private volatile static StarkUrlConfigProp mInstance;

    public static StarkUrlConfigProp getInstance(Context context) {
        if (mInstance == null) {
            synchronized (StarkUrlConfigProp.class) {
                if (mInstance == null) {
                    mInstance = new StarkUrlConfigProp(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public static void reload(Context context) {
        synchronized (StarkUrlConfigProp.class) {
            // Assigns without a null check, so a new instance is built even when none existed yet.
            mInstance = new StarkUrlConfigProp(context.getApplicationContext());
        }
    }

    public static final String PROP_FILE = "stark_config_url.prop";

    private static final String KEY_URL_STARK_STRATEGY = "stark.strategy.url";
    private static final String KEY_URL_STARK_ATHENA = "stark.athene.url";

    private StarkUrlConfigProp(Context context) {
        super(context, PROP_FILE);
    }

    public String getAdStrategyServerUrl() {
        return get(KEY_URL_STARK_STRATEGY, "https://server.example/api/policy/getAd");
    }

    public String getAdOfferServerUrl() {
        return get(KEY_URL_STARK_ATHENA, "https://server.example/api/offer/getAd");
    }
}
