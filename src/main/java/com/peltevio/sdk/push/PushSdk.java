/*
 * Entry point of the push SDK. The required order is newBuilder (which stores the app context),
 * initConfiguration, then build, which calls init. init refuses to run without a config, then
 * starts the binder and the dispatcher, and both read the stored context. getConfig never returns
 * null: before configuration it yields a fallback whose app id is "0" and whose pid is null.
 */
package com.peltevio.sdk.push;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import unnamed.PushHandler;
import unnamed.SdkCore;

public class PushSdk {

    /**
     * Set when the class loads.
     */
    public static long initTime = System.currentTimeMillis();

    /**
     * Volatile so the double-checked creation in newBuilder publishes a fully built instance.
     */
    static volatile Builder builder = null;

    private static Context appContext;
    private static PushConfig emptyConfig = new PushConfig() {
        @Override
        public String getPid() {
            return null;
        }

        @Override
        public String getAppId() {
            return String.valueOf(0);
        }

        @Override
        public String toString() {
            return "sEmptyConfig";
        }
    };
    /**
     * Forwards every log event to SdkCore under the "push" category.
     */
    private static LogWatcher alexLogWatcher = new LogWatcher() {

        @Override
        public void log(int type, Bundle extras) {
            SdkCore.log("push", type, extras);
        }
    };

    public static void init() throws Exception {

        // Throws when no builder exists or no config was set, so build must follow
        // initConfiguration.
        if (builder == null || builder.config == null) {
            throw new Exception("config must not be null");
        }

        // The binder starts first; the dispatcher's receiver is registered after it.
        final PushBinder pushBinder = PushBinder.getInstance();
        pushBinder.start();
        PushDispatcher.getInstance().start();

    }

    private static void setAppContext(Context context) {
        // Keeps the application context, not the passed one, so no shorter-lived context is held
        // statically.
        appContext = context.getApplicationContext();
    }

    public static void registerMessageHandler(final String action, final PushHandler messageHandler) {
        PushDispatcher.getInstance().putHandler(action, messageHandler);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Creates the builder lazily, so getConfig works even before newBuilder.
     */
    private static synchronized Builder getBuilder() {
        if (builder == null) {
            builder = new Builder();
        }
        return builder;
    }

    /**
     * Get the LogWatcher, which can handle some log event to Alex
     */
    @Keep
    public static LogWatcher getAlexLogWatcher() {
        return alexLogWatcher;
    }

    @Keep
    public static PushConfig getConfig() {
        PushConfig config = getBuilder().config;
        if (config == null) {
            return emptyConfig;
        }
        return config;
    }

    /**
     * Returns the shared {@link Builder} and stores the application context.
     *
     * @param context A context.
     */
    @Keep
    public static PushSdk.Builder newBuilder(Context context) {
        if (builder == null) {
            synchronized (PushSdk.class) {
                if (builder == null) {
                    builder = new PushSdk.Builder();
                }
            }
        }
        PushSdk.setAppContext(context);
        return builder;
    }


    /**
     * Holds the configuration used to initialize {@link PushSdk}.
     */
    public static class Builder {

        PushConfig config;

        /**
         * Sets the config properties for configuring global states of the push SDK.
         *
         * @param config The {@link PushConfig}.
         * @return This builder.
         */
        @Keep
        public Builder initConfiguration(PushConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Initializes {@link PushSdk} with this builder's configuration.
         */
        @Keep
        public void build() throws Exception {
            PushSdk.init();
        }

    }
}
