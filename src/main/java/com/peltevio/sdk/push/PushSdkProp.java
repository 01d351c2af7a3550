/*
 * Reads push tuning values from the "push_global.prop" property file through SdkCore, falling back
 * to built-in defaults: a 30-day message delete age, an 8-hour bind interval and a default host.
 * Non-numeric values also fall back to the defaults.
 */
package com.peltevio.sdk.push;

import android.support.annotation.Keep;
import android.text.TextUtils;

import unnamed.SdkCore;
import unnamed.Singleton;

public class PushSdkProp {

    @Keep
    public static final String PROP_FILE = "push_global.prop";

    private static final Singleton<PushSdkProp> instance = new Singleton<PushSdkProp>() {
        @Override
        protected PushSdkProp create() {
            return new PushSdkProp();
        }
    };

    private PushSdkProp() {

    }

    /**
     * Returns the current milliseconds modulo division, plus offset. With division 2 and offset 1
     * the result is 1 or 2, e.g. an odd millisecond count gives 2.
     */
    private static int randomOffset(int division, int offset) {
        long cur = System.currentTimeMillis();
        int mod = (int) (cur % division);
        return mod + offset;
    }

    public static PushSdkProp getInstance() {
        return instance.get();
    }

    private String withRandomSuffix(String key, int division) {
        return key + randomOffset(division, 1);
    }

    /**
     * 域名下发
     * @return push_host 接口域名
     */
    public String getPushHost() {
        // Reads "push_host1" or "push_host2", chosen by the clock, and uses the built-in host when
        // that key is absent.
        String host = SdkCore.getProp(PROP_FILE, withRandomSuffix("push_host", 2), "http://push.service" +
                ".example/v1/");
        return host;
    }

    public int getMsgDelDays() {
        String strClean = SdkCore.getProp(PROP_FILE, "msg.del.day", null);
        int clean = 30;
        if (!TextUtils.isEmpty(strClean)) {
            try {
                clean = Integer.valueOf(strClean);
            } catch (NumberFormatException ignore) {
            }
        }
        return clean;
    }

    /**
     * bind 间隔（小时）
     */
    public int getBindInterval() {
        // The value is in hours; isBindExpired converts it to milliseconds.
        String strInterval = SdkCore.getProp(PROP_FILE, "bind.interval", null);
        int interval = 8;
        if (!TextUtils.isEmpty(strInterval)) {
            try {
                interval = Integer.valueOf(strInterval);
            } catch (Exception ignore) {

            }
        }
        return interval;
    }
}
