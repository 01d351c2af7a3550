package com.sylatec.library;

import com.gardevio.common.DaemonSettings;

import org.cloud.library.CloudCache;

import unnamed.AppEnv;

/**
 * The daemon's switches and values, read from the cloud attributes. A missing or non-numeric
 * value reads as 0, which leaves the daemon's own default in place.
 */
public class CloudDaemonSettings implements DaemonSettings {
    @Override
    public boolean isLogEnabled() {
        return true;
    }

    @Override
    public boolean isSwitchOn(String key) {
        return Boolean.parseBoolean(AppEnv.getStringConfig(key, "false"));
    }

    @Override
    public boolean isFeatureEnabled(String key) {
        return Boolean.parseBoolean(AppEnv.getStringConfig(key, "false"));
    }

    @Override
    public int getIntValue(String key) {
        return CloudCache.getInt(key, 0);
    }

    @Override
    public long getLongValue(String key) {
        try {
            return Long.parseLong(AppEnv.getStringConfig(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
