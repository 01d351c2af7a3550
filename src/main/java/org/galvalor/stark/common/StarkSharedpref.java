/*
 * Wraps SharedPrefHelper for a single preferences file. Every getter and setter forwards its key,
 * value or default unchanged, adding only the file name and StarkGlobalParameter.sContext. That
 * context is read on each call rather than captured once.
 */
package org.galvalor.stark.common;

import org.galvalor.stark.core.StarkGlobalParameter;

import unnamed.SharedPrefHelper;

public class StarkSharedpref {
    /**
     * Every method targets this one file, so all keys share a single namespace and clear() removes
     * all of them at once.
     */
    private static final String NAME = "stark_common_sp";

    public static void setString(String key, String value) {
        SharedPrefHelper.setString(StarkGlobalParameter.sContext, NAME, key, value);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPrefHelper.setBoolean(StarkGlobalParameter.sContext, NAME, key, value);
    }

    public static void setInt(String key, int value) {
        SharedPrefHelper.setInt(StarkGlobalParameter.sContext, NAME, key, value);
    }

    public static void setLong(String key, long value) {
        SharedPrefHelper.setLong(StarkGlobalParameter.sContext, NAME, key, value);
    }

    public static String getString(String key, String defValue) {
        return SharedPrefHelper.getString(StarkGlobalParameter.sContext, NAME, key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return SharedPrefHelper.getBoolean(StarkGlobalParameter.sContext, NAME, key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return SharedPrefHelper.getInt(StarkGlobalParameter.sContext, NAME, key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return SharedPrefHelper.getLong(StarkGlobalParameter.sContext, NAME, key, defValue);
    }

    public static void clear() {
        SharedPrefHelper.clear(StarkGlobalParameter.sContext, NAME);
    }

    public static void remove(String key) {
        SharedPrefHelper.remove(StarkGlobalParameter.sContext, NAME, key);
    }
}
