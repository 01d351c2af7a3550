/*
 * Asks the install referrer service for its details once and decides whether to upload them. start
 * checks that the client library is present and the bind permission is granted, and connect then
 * opens a connection with this object as the listener. When setup finishes, the details are
 * fetched only for OK, the connection is closed, and the code and details go to reportResult.
 * reportResult compares the result with the referrer saved in prefs and tags the outcome. It
 * uploads on the first two calls ever, or the first time a differing referrer shows up.
 */
package org.teltabex.xrg.receiver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import unnamed.EventLogger;
import unnamed.ReferrerReporter;
import unnamed.Prefs;
import unnamed.PermissionChecker;

public class InstallReferrerTracker implements InstallReferrerStateListener {

  /**
   * Set in connect and read in the setup callback, so that callback depends on connect having run
   * first.
   */
  private InstallReferrerClient client;

  private void reportResult(int responseCode, @Nullable ReferrerDetails response) {
    // "RF_NA" and zero times stand for a missing response, which is what a non-OK code or a failed
    // fetch leaves behind.
    String referrerUri = "RF_NA";
    long referrerClickTime = 0;
    long appInstallTime = 0;
    String ifrt = "RF_NA";
    boolean toUpload = false;
    if (null != response) {
      referrerUri = response.getInstallReferrer();
      referrerClickTime = response.getReferrerClickTimestampSeconds();
      appInstallTime = response.getInstallBeginTimestampSeconds();
      // For the first referrer ever, it is saved, the shared channel counter goes up and the tag
      // is "same_nw". No upload is asked for here, but the count rule below can still force one.
      if (!Prefs.isInstallReferrerSaved()) {
        ifrt = "same_nw";
        long chnl = 1 + Prefs.getLong("sp_key_chl_c_cge_c", 0);
        Prefs.putLong("sp_key_chl_c_cge_c", chnl);
        Prefs.saveInstallReferrer(referrerUri, referrerClickTime, appInstallTime);
        EventLogger.logEvent("referrer_api_bn", "");
        toUpload = false;
      } else {
        String savedReferrer = Prefs.getInstallInfo().referrer;
        if (savedReferrer.equals(referrerUri)) {
          ifrt = "same_rl";
          toUpload = false;
        } else {
          // The tag sent then is "diff_rf&" followed by the saved referrer, so the one upload
          // carries the old value next to the new one.
          long logged = Prefs.getLong("sp_key_referrer_api_diff_log", 0);
          if (0 == logged) {
            // A differing referrer is reported only once
            ifrt = "diff_rf&" + savedReferrer;
            Prefs.putLong("sp_key_referrer_api_diff_log", 1);
            toUpload = true;
          } else {
            toUpload = false;
          }
        }
      }
    }
    // Applies whatever happened above: the first two calls ever always upload. For example, counts
    // 0 and 1 force an upload and store 1 and 2; at count 2 the earlier decision stands.
    long value = Prefs.getLong("sp_key_intall_referrer_count", 0);
    if (value < 2) {
      toUpload = true;
      Prefs.putLong("sp_key_intall_referrer_count", 1 + value);
    }
    if (toUpload) {
      ReferrerReporter.reportInstall(responseCode, referrerUri, ifrt, referrerClickTime,
          appInstallTime);
    }
  }

  public static void start(Context context) {
    if (isApiAvailable(context)) {
      new InstallReferrerTracker().connect(context);
    }
  }

  /**
   * Both checks must pass; any throwable while loading the class or checking the permission counts
   * as unavailable.
   */
  private static boolean isApiAvailable(@NonNull final Context context) {
    try {
      Class.forName("com.android.installreferrer.api.InstallReferrerClient");
      boolean permitted = PermissionChecker.checkPermission(context,
          "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE")
          == PackageManager.PERMISSION_GRANTED;
      return permitted;
    } catch (ClassNotFoundException e) {
      return false;
    } catch (Throwable ignored) {
      return false;
    }
  }

  protected void connect(Context context) {
    this.client = InstallReferrerClient.newBuilder(context).build();
    try {
      client.startConnection(this);
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onInstallReferrerServiceDisconnected() {

  }

  @Override public void onInstallReferrerSetupFinished(int responseCode) {
    ReferrerDetails response = null;
    // Only OK fetches details; every other code reaches reportResult with a null response.
    switch (responseCode) {
      case InstallReferrerClient.InstallReferrerResponse.OK:
        try {
          response = client.getInstallReferrer();
        } catch (RemoteException ignored) {
        }
        break;
    }
    // Closed before reporting, so the connection is released whatever reportResult does.
    try {
      client.endConnection();
    } catch (Exception ignored) {
    }
    reportResult(responseCode, response);
  }
}
