package com.peltevio.sdk.push.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltevio.sdk.push.PushBinder;

import unnamed.PushPrefs;

/**
 * The FCM side of push. A new token takes the bound one's place, waits in FcmTokenStore and is
 * bound at once; a message tells PushDispatcher, through its broadcast, to load this client's
 * messages from the push server.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // The token bound before is stale: with none stored, PushBinder retries the new one.
        PushPrefs.putString(this, "_fcm_token", "");
        FcmTokenStore.setPendingToken(this, token);
        PushBinder.getInstance().bind(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        sendBroadcast(new Intent("com.peltevio.push.onreceivemsg").setPackage(getPackageName()));
    }
}
