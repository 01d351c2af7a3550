// Stand-in for the InMobi SDK (com.inmobi): its start with the account id, the GDPR consent, the
// log level and the user's age and gender for targeting (kept, the stand-in does not target).
// Placements are served by the ad network service stand-in (adnetwork.Placements, network
// "inmobi", placement = the numeric placement id).
package com.inmobi.sdk;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public final class InMobiSdk {
    private static String accountId;
    private static JSONObject consent;
    private static LogLevel logLevel = LogLevel.NONE;
    private static int age;
    private static Gender gender;

    public enum LogLevel { NONE, ERROR, DEBUG }

    public enum Gender { MALE, FEMALE }

    public static void init(Context context, String accountId, JSONObject consent) {
        if (!TextUtils.isEmpty(accountId)) {
            InMobiSdk.accountId = accountId;
        }
        InMobiSdk.consent = consent;
    }

    public static void updateGDPRConsent(JSONObject consent) {
        InMobiSdk.consent = consent;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void setAge(int age) {
        InMobiSdk.age = age;
    }

    public static void setGender(Gender gender) {
        InMobiSdk.gender = gender;
    }

    /**
     * Whether the SDK has started with an account; no ad is requested before.
     */
    public static boolean isStarted() {
        return accountId != null;
    }
}
