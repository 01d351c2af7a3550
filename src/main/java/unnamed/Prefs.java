/*
 * Reads and writes the referrer SDK's values in one private SharedPreferences file, reached
 * through Sdk's context on every call. Reported referrers are kept as one JSON array string that
 * each add reads, appends to and writes back. The install referrer is saved with its click and
 * install timestamps under three keys. Writes use apply, so they reach disk asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The referrer SDK's stored state, in its own prefs file: the start of the last session, the
 * referrers that were reported, the install referrer of the referrer API, and counters.
 */
public class Prefs {

    static final String KEY_SESSION_TIME = "last_session_time";
    private static final String FILE = "xrg_referrer";
    private static final String KEY_REFERRERS = "referrers";
    private static final String KEY_INSTALL_REFERRER = "install_referrer";

    /**
     * The saved install referrer.
     */
    public static class InstallInfo {
        public String referrer;
    }

    private static SharedPreferences prefs() {
        return Sdk.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static long getLastSessionTime() {
        // 0 means no session time has been stored yet.
        return getLong(KEY_SESSION_TIME, 0);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean isValidReferrer(String referrer) {
        // Any non-empty string is valid; null and empty are not.
        return !TextUtils.isEmpty(referrer);
    }

    /**
     * The reported referrers, the first one first.
     */
    public static String[] getReferrers() {
        try {
            // A missing key reads as an empty array.
            JSONArray array = new JSONArray(prefs().getString(KEY_REFERRERS, "[]"));
            String[] referrers = new String[array.length()];
            for (int i = 0; i < referrers.length; i++) {
                referrers[i] = array.getString(i);
            }
            return referrers;
        } catch (JSONException e) {
            // If the stored value can't be parsed, an empty array is returned rather than a
            // partial list.
            return new String[0];
        }
    }

    static void addReferrer(String referrer) {
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_REFERRERS, "[]"));
            // Duplicates are not checked, so adding the same referrer twice stores it twice.
            prefs().edit().putString(KEY_REFERRERS, array.put(referrer).toString()).apply();
        } catch (JSONException e) {
            ExceptionLogger.log(e);
        }
    }

    public static boolean isInstallReferrerSaved() {
        // Only the referrer key is checked. The timestamps are written in the same edit, so they
        // exist whenever it does.
        return prefs().contains(KEY_INSTALL_REFERRER);
    }

    public static void saveInstallReferrer(String referrer, long clickTs, long installTs) {
        prefs().edit().putString(KEY_INSTALL_REFERRER, referrer)
                .putLong("install_referrer_click_ts", clickTs)
                .putLong("install_referrer_install_ts", installTs).apply();
    }

    public static InstallInfo getInstallInfo() {
        InstallInfo info = new InstallInfo();
        // Only the referrer is read back; it is null when none was saved.
        info.referrer = prefs().getString(KEY_INSTALL_REFERRER, null);
        return info;
    }
}
