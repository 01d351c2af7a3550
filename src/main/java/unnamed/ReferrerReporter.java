package unnamed;

import android.os.Bundle;

/**
 * Reports referrers to the analytics engine, in module "referrer", sent at once: a referrer that
 * a receiver got (event id = the receiver's code, the referrer is kept in Prefs), and the outcome
 * of the referrer API (event id 0).
 */
public class ReferrerReporter {

    private static final String MODULE = "referrer";

    public static void report(String referrer, int code) {
        Prefs.addReferrer(referrer);
        Bundle params = new Bundle();
        params.putString("referrer_s", referrer);
        CollectorSdk.logEvent(MODULE, code, referrer, params, true);
    }

    public static void reportInstall(int responseCode, String referrer, String ifrt, long clickTs,
                                     long installTs) {
        Bundle params = new Bundle();
        params.putInt("response_code_i", responseCode);
        params.putString("referrer_s", referrer);
        params.putString("ifrt_s", ifrt);
        params.putLong("click_ts_l", clickTs);
        params.putLong("install_ts_l", installTs);
        CollectorSdk.logEvent(MODULE, 0, referrer, params, true);
    }
}
