package com.peltevio.sdk.push.fcm;

import android.content.Context;

import unnamed.PushPrefs;

/**
 * The FCM token that waits to be bound, kept in the push prefs until a bind succeeds.
 */
public class FcmTokenStore {

    private static final String KEY = "_pending_token";

    public static void setPendingToken(Context context, String token) {
        PushPrefs.putString(context, KEY, token);
    }

    public static String getPendingToken(Context context) {
        return PushPrefs.getString(context, KEY);
    }
}
