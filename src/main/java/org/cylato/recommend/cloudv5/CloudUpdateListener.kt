/*
 * Listens for cloud updates to the groups "g_trade_game_app_v1" and "game_promote" and gathers
 * keys of the form value_position. It reads those values from the cache through
 * GameCenterCloudHelper. It then passes the set to XalLogUtil.RefreshPreferencesKey on every
 * update, even an empty one.
 */
package org.cylato.recommend.cloudv5

import unnamed.CloudSdk

/**
 * 云端数据监听
 */
object CloudUpdateListener : CloudSdk.AttributeListener {

    override fun onCloudAttributeUpdated(group: String?, map: MutableMap<String, String>?) {
        val packageName = hashSetOf<String>()
        if (group == "g_trade_game_app_v1" && map!!.containsKey("AHBJfm7")) {
            // Each semicolon-separated entry of the cached value becomes one key ending in the
            // SqCard position.
            for (it in GameCenterCloudHelper.getString("AHBJfm7").split(";")) {
                packageName.add("${it}_${XalLogUtil.PromoPosition.SqCard}")
            }
        }
        if (group == "game_promote" && map!!.containsKey("MaUZDJ0")) {
            packageName.add("${GameCenterCloudHelper.getString("MaUZDJ0")}_${XalLogUtil.PromoPosition.Splash}")
        }
        XalLogUtil.RefreshPreferencesKey(packageName)
    }

}
