// Stand-in for com.mopub.common.privacy.PersonalInfoManager (MoPub SDK): whether the user agreed
// to the collection of personal information.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private boolean consent;

    public boolean canCollectPersonalInformation() {
        return consent;
    }

    public void grantConsent() {
        consent = true;
    }

    public void revokeConsent() {
        consent = false;
    }
}
