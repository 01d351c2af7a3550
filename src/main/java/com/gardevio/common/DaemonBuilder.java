package com.gardevio.common;

import android.support.annotation.Keep;

/**
 * Subclasses name the daemon class through getFullClassName and may add extra keys through the
 * protected put methods.
 */
@Keep
public abstract class DaemonBuilder {
    protected abstract String getFullClassName();
    private DaemonParam mGardevioDaemon;
    private long mPeriodic;
    private String[] mKeepServices;
    private int mCustomId;

    public static final String DAEMON_PERIODIC = "periodic";
    public static final String DAEMON_KEEP_SERVICES = "keep_services";
    public static final String DAEMON_MODEL_NAME = "model_name";
    public static final String CUSTOM_ID = "custom_id";

    public DaemonBuilder()
    {
        mGardevioDaemon = new DaemonParam();
    }

    public final void setPeriodic(long periodic) {
        mPeriodic = periodic;
    }

    public final void setKeepLiveServices(String[] services) {
        mKeepServices = services;
    }

    public final void setCustomId(int id) {
        mCustomId = id;
    }

    /**
     * Reserved keys are written last, so they overwrite any subclass value under the same key.
     * Every call returns the same DaemonParam instance. Unset fields go in as periodic 0, customId
     * 0 and null services.
     */
    public final DaemonParam build() {
        mGardevioDaemon.putString(DAEMON_MODEL_NAME, getFullClassName());
        mGardevioDaemon.putLong(DAEMON_PERIODIC, mPeriodic);
        mGardevioDaemon.putObject(DAEMON_KEEP_SERVICES, mKeepServices);
        mGardevioDaemon.putInt(CUSTOM_ID, mCustomId);

        return mGardevioDaemon;
    }

    protected void putObject(String key, Object object) {
        mGardevioDaemon.putObject(key, object);
    }

    protected void putFloat(String key, float value) {
        mGardevioDaemon.putFloat(key, value);
    }

    protected void putInt(String key, int value) {
        mGardevioDaemon.putInt(key, value);
    }

    protected void putLong(String key, long value) {
        mGardevioDaemon.putLong(key, value);
    }

    protected void putString(String key, String value) {
        mGardevioDaemon.putString(key, value);
    }
}
