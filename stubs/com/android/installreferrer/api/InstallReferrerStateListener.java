// Stand-in for the Play Install Referrer library (com.android.installreferrer:installreferrer),
// which no reachable registry serves: the client's connection callback.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
