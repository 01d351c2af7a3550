/*
 * Default OdinConfig that forwards identity, version, brand and config lookups to AppEnv and fixes
 * the rest: both HTTPS flags are false, the log sample is 0 and every URL getter returns null.
 * Int, long and string lookups all go through AppEnv's string config, so they read one shared
 * store, and numeric values are parsed from their text.
 */
package org.elrotec;

import unnamed.AppEnv;

/**
 * Sdk 默认配置
 */
public class DefaultOdinConfig implements OdinConfig {

    @Override
    public boolean enableHttpsTest() {
        return false;
    }

    @Override
    public boolean enableHttpsUrl() {
        return false;
    }

    @Override
    public String getChannel() {
        return AppEnv.getChannel();
    }

    @Override
    public String getClientID() {
        return AppEnv.getClientId();
    }

    @Override
    public String getDeviceDynamicUrl() {
        return null;
    }

    @Override
    public String getDeviceStableUrl() {
        return null;
    }

    @Override
    public int getIntConfigVal(String name, int def) {
        // The default is passed as its decimal string and parsed back, so with nothing stored, def
        // 5 comes back as 5. A stored value that is not a decimal int makes parseInt throw
        // NumberFormatException to the caller.
        return Integer.parseInt(AppEnv.getStringConfig(name, String.valueOf(def)));
    }

    @Override
    public int getLogSample() {
        return 0;
    }

    @Override
    public long getLongConfigVal(String name, long def) {
        // Uses the same string round trip as getIntConfigVal but parses with Long.parseLong, so
        // values beyond the int range are accepted here.
        return Long.parseLong(AppEnv.getStringConfig(name, String.valueOf(def)));
    }

    @Override
    public String getOldClientID() {
        return AppEnv.getOldClientId();
    }

    public String getShuMeiID() {
        return null;
    }

    @Override
    public String getStringConfigVal(String name, String def) {
        return AppEnv.getStringConfig(name, def);
    }

    @Override
    public String getUserInfoUrl() {
        return null;
    }

    @Override
    public int getVersionCode() {
        return AppEnv.getVersionCode();
    }

    @Override
    public String getVersionName() {
        return AppEnv.getVersionName();
    }

    @Override
    public boolean isABrand() {
        return AppEnv.isABrand();
    }
}
