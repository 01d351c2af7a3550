package org.cloud.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import unnamed.AppEnv;

/**
 * The cloud attributes last fetched, by key, kept in the app's prefs so that they hold from the
 * start of the next run. The cloud SDK stores each fetch here before it tells its listeners.
 */
public class CloudCache {

    private static final String PREFS_FILE = "cloud_cache";

    private static SharedPreferences prefs() {
        return AppEnv.getContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * A value that is not a decimal int gives def.
     */
    public static int getInt(String key, int def) {
        String value = getString(key, null);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void putAll(Map<String, String> attributes) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
