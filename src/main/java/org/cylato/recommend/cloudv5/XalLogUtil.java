package org.cylato.recommend.cloudv5;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.sylatec.library.SylaTecEventConstants;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.EventLoggerFactory;

/**
 * Promotion tracking. Games are promoted at positions; a promoted game is known by the key
 * "<package>_<position>", and an install awaited from it by the "promote" prefs entry
 * "install&<package>&<position>&<name>".
 */
public class XalLogUtil {

    private static final String LOGGER_NAME = "promote";

    public enum PromoPosition {
        SqCard("sq_card"),
        Splash("splash");

        private final String label;

        PromoPosition(String label) {
            this.label = label;
        }
    }

    /**
     * Drops the awaited installs of the positions the given keys cover whose game is no longer
     * promoted there. Positions the keys do not cover are left alone.
     */
    public static void RefreshPreferencesKey(Set<String> keys) {
        SharedPreferences preferences = GameCenterCloudHelper.INSTANCE.getPreferences();
        Set<String> positions = new HashSet<>();
        for (String key : keys) {
            positions.add(key.substring(key.lastIndexOf('_') + 1));
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String[] parts = entry.getKey().split("&");
            if (parts.length >= 3 && "install".equals(parts[0]) && positions.contains(parts[2])
                    && !keys.contains(parts[1] + "_" + parts[2])) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    /**
     * The label of a position's name, or the name itself when it is no position.
     */
    public static String getLabel(String type) {
        for (PromoPosition position : PromoPosition.values()) {
            if (position.name().equals(type)) {
                return position.label;
            }
        }
        return type;
    }

    /**
     * Logs the install of a promoted game as a game event and sends it at once.
     */
    public static void LogEvent(Bundle bundle) {
        EventLoggerFactory.getEventsLogger(LOGGER_NAME).getDelegate()
                .logEvent(SylaTecEventConstants.XGAME_EVENT, bundle);
    }
}
