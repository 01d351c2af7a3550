package com.gardevio.common;

/**
 * Runtime switches and values, looked up by string key.
 */
public interface DaemonSettings {
    public boolean isLogEnabled();
    public boolean isSwitchOn(String key);
    public boolean isFeatureEnabled(String key);
    public int getIntValue(String key);
    public long getLongValue(String key);
}
