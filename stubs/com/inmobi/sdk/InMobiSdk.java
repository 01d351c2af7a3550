// Stand-in for the InMobi SDK (com.inmobi): its start with the account id, and the GDPR consent.
// Placements are served by the ad network service stand-in (adnetwork.Placements, network
// "inmobi", placement = the numeric placement id).
package com.inmobi.sdk;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public final class InMobiSdk {
    private static String accountId;
    private static JSONObject consent;

    public static void init(Context context, String accountId, JSONObject consent) {
        if (!TextUtils.isEmpty(accountId)) {
            InMobiSdk.accountId = accountId;
        }
        InMobiSdk.consent = consent;
    }

    public static void updateGDPRConsent(JSONObject consent) {
        InMobiSdk.consent = consent;
    }

    /**
     * Whether the SDK has started with an account; no ad is requested before.
     */
    public static boolean isStarted() {
        return accountId != null;
    }
}
