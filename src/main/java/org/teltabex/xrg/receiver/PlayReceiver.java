/*
 * Takes broadcasts that carry a "referrer" extra and passes each accepted one to recordReferrer,
 * which counts and logs valid referrers and reports every one with code 101. While no referrer is
 * stored, every broadcast is accepted. Once one is stored, a broadcast is accepted only within 15
 * minutes of the last session start and while a saved counter is still under its limit.
 */
package org.teltabex.xrg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import unnamed.EventLogger;
import unnamed.ReferrerReporter;
import unnamed.Sdk;
import unnamed.Prefs;

public class PlayReceiver extends BroadcastReceiver {

  private void recordReferrer(String referrer) {
    // Only referrers the prefs helper judges valid raise the shared channel counter and log an
    // event; the report below runs either way.
    if (Prefs.isValidReferrer(referrer)) {
      long chnl = 1 + Prefs.getLong("sp_key_chl_c_cge_c", 0);
      Prefs.putLong("sp_key_chl_c_cge_c", chnl);
      EventLogger.logEvent("referrer_bn", referrer);
    }
    ReferrerReporter.report(referrer, 101);
  }

  @Override public void onReceive(Context context, Intent intent) {
    if (null == intent) {
      return;
    }

    final String referrer = intent.getStringExtra("referrer");
    if (null == referrer) {
      return;
    }
    if (Sdk.getConfig() == null) {
      Sdk.init(context);
    }
    final String[] referrers = Prefs.getReferrers();
    // A null or empty stored list counts as having no first referrer.
    final String firstRef = referrers != null && referrers.length != 0 ? referrers[0] : "";
    if (!TextUtils.isEmpty(firstRef)) {
      long lastSessionTime = Prefs.getLastSessionTime();
      long currentTime = System.currentTimeMillis();
      long startBetween = currentTime - lastSessionTime;
      if (startBetween <= 0 || startBetween > TimeUnit.MINUTES.toMillis(15)) {
        return;
      }
      long value = Prefs.getLong("pref_key_receiver_referrer_count", 0);
      // The value is checked before it goes up, so counts 0 through 10 pass, giving eleven
      // accepted broadcasts before later ones are dropped.
      if (value > 10) {
        return;
      }
      Prefs.putLong("pref_key_receiver_referrer_count", value + 1);
      recordReferrer(referrer);
    } else {
      recordReferrer(referrer);
    }
  }
}
