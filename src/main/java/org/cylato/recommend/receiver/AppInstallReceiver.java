/*
 * Reacts to app-install broadcasts by matching the new package against install records kept in the
 * shared preferences of GameCenterCloudHelper. Each record key starts with "install" and holds
 * "&"-separated parts: the package name at index 1, a type at index 2 and a name at index 3. Its
 * value is a millisecond timestamp. When a record for the installed package is under an hour old,
 * onReceive logs an event through XalLogUtil and deletes the record; older matching records are
 * left in place.
 */
package org.cylato.recommend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.cylato.recommend.cloudv5.XalLogUtil;

/**
 * <p>描述：安装广播接受器</p>
 */
public class AppInstallReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only ACTION_PACKAGE_ADDED is handled. The package name comes from the data URI's
        // scheme-specific part, so "package:com.example.app" gives "com.example.app".
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.d("GameCenter", "onReceive() called ,packageName = [" + packageName + "]");

            SharedPreferences preferences = GameCenterCloudHelper.INSTANCE.getPreferences();
            Map<String, ?> entries = preferences.getAll();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                String tab = entry.getKey();

                // Keys that don't start with "install" share the same preferences and are skipped.
                // Every key is checked, so several records for one package can each log and each
                // be removed.
                if (tab.startsWith("install")) {
                    String[] rgs = tab.split("&");

                    if (rgs[1].equals(packageName)) {
                        //时间小于1小时
                        if (isRecent(tab)) {

                            Bundle bundle = new Bundle();
                            bundle.putString("name_s", rgs[3]);
                            bundle.putString("target_pkg_name_s", packageName);
                            bundle.putString("type_s", rgs[2]);
                            bundle.putString("game_label_s", XalLogUtil.getLabel(rgs[2]));
                            XalLogUtil.LogEvent(bundle);
                            // Removing the record stops a later ADDED broadcast for the same
                            // package from logging it again.
                            GameCenterCloudHelper.INSTANCE.getEditor().remove(tab).apply();

                        }
                    }
                }
            }

        }
    }


    /**
     * Subtracts the stored timestamp from now. A record stored 30 minutes ago gives 1,800,000 ms,
     * which is below the 3,600,000 ms limit, so the result is true. A key with no value falls back
     * to now, giving a difference of 0, so it counts as recent.
     */
    public boolean isRecent(String tab) {
        long current = System.currentTimeMillis();
        long install = GameCenterCloudHelper.INSTANCE.getPreferences().getLong(tab, current);
        return current - install < 60 * 60 * 1000;
    }
}
