/*
 * Sets up cloud configuration and offers typed reads of cached cloud values. Init must run before
 * getEditor. It registers both groups with CloudSdk, attaches CloudUpdateListener, opens the
 * private "promote" preferences and registers AppInstallReceiver for package-added broadcasts.
 * Until Init has run, preferences is null and getEditor returns null.
 */
package org.cylato.recommend.cloudv5

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import org.cloud.library.CloudCache
import org.cylato.recommend.receiver.AppInstallReceiver
import unnamed.CloudSdk

object GameCenterCloudHelper {

    var preferences: SharedPreferences? = null

    fun Init() {
        CloudSdk.initialize(arrayOf(
                "g_trade_game_app_v1", "game_promote"
        ))
        CloudSdk.addAttributeListener(CloudUpdateListener, "g_trade_game_app_v1", "game_promote")
        preferences = CloudSdk.appContext().getSharedPreferences("promote", Context.MODE_PRIVATE)
        val apkAddBroadcast = AppInstallReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)//added intent filter for installed apk
        intentFilter.addDataScheme("package")
        CloudSdk.appContext().registerReceiver(apkAddBroadcast, intentFilter)
    }

    fun getBoolean(key: String): Boolean {
        // Only a stored value of exactly 1 counts as true. A missing key falls back to 0, which is
        // false.
        return getInt(key) == 1
    }

    fun getString(key: String): String {
        // A missing key yields the empty default.
        return CloudCache.getString(key, "").toString()
    }

    fun getInt(key: String, def: Int = 0): Int {
        return CloudCache.getInt(key, def)
    }

    fun getEditor(): SharedPreferences.Editor? {
        return preferences?.edit()
    }

}
