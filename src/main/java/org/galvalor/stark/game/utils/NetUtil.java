/*
 * Returns the network type NetworkUtils reports for the given context.
 */
package org.galvalor.stark.game.utils;

import android.content.Context;

import unnamed.NetworkUtils;

public class NetUtil {

    public static int  getNetWorkState(Context context) {
        return NetworkUtils.getNetworkType(context);
    }
}
