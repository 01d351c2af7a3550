/*
 * Registers a receiver for the broadcast whose action is the package name followed by
 * ACTION_CONSENT_CHANGED. The receiver passes the broadcast's personalized flag to
 * StarkConsentSupport.setPersonalizedAdEnable. Unregistering does nothing until register has run,
 * and it clears the field so a repeated call is a no-op.
 */
package org.galvalor.stark.consent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import org.galvalor.stark.openapi.StarkConsentSupport;

/**
 * Listens, while registered, for the app's consent-changed broadcast and stores the new
 * personalized-ad choice through StarkConsentSupport.
 */
public class StarkConsentHelper {
    public static final String ACTION_CONSENT_CHANGED = ".stark.ACTION_CONSENT_CHANGED";
    public static final String EXTRA_PERSONALIZED = "personalized";

    private final Context context;
    private BroadcastReceiver consentReceiver;

    public StarkConsentHelper(Context context) {
        // The application context is kept, so the registration is tied to the application rather
        // than to a caller's activity.
        this.context = context.getApplicationContext();
    }

    public void registerConsentBroadcastReceiver() {
        consentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without the extra are ignored, so the false default of getBooleanExtra
                // never turns personalization off by itself.
                if (intent.hasExtra(EXTRA_PERSONALIZED)) {
                    StarkConsentSupport.setPersonalizedAdEnable(context,
                            intent.getBooleanExtra(EXTRA_PERSONALIZED, false));
                }
            }
        };
        IntentFilter filter = new IntentFilter(context.getPackageName() + ACTION_CONSENT_CHANGED);
        // Older versions are guarded by the app's own signature permission instead.
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and later the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it.
            context.registerReceiver(consentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(consentReceiver, filter,
                    context.getPackageName() + ".permission.ACTIVATE", null);
        }
    }

    public void unregisterConsentBroadcastReceiver() {
        if (consentReceiver != null) {
            context.unregisterReceiver(consentReceiver);
            consentReceiver = null;
        }
    }
}
