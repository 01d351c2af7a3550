/*
 * Takes broadcasts that carry a "referrer" extra and reports the referrer with code 100, but only
 * when the last session started within the past hour, and for at most a hundred broadcasts per
 * process.
 */
package org.teltabex.xrg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import unnamed.ReferrerReporter;
import unnamed.Sdk;
import unnamed.Prefs;

public class GuardPlayReceiver extends BroadcastReceiver {
    /**
     * Static and held only in memory, so the cap starts again whenever the process restarts.
     */
    private static int receiveCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        final String referrer = intent.getStringExtra("referrer");
        if (null == referrer) {
            return;
        }
        // Initialises the SDK on demand because this receiver can run before the app has set it
        // up.
        if (Sdk.getConfig() == null) {
            Sdk.init(context);
        }
        long lastSessionTime = Prefs.getLastSessionTime();
        long currentTime = System.currentTimeMillis();
        long startBetween = currentTime - lastSessionTime;
        // A gap of zero or less also rejects the broadcast; for example 30 minutes passes and 61
        // minutes does not.
        if (startBetween <= 0 || startBetween > TimeUnit.MINUTES.toMillis(60)) {
            return;
        }
        // The count goes up before the check, so the 101st broadcast is counted but not reported.
        receiveCount++;
        if (receiveCount <= 100) {
            ReferrerReporter.report(referrer, 100);
        }
    }
}
