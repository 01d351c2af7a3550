// Stand-in for the AdColony SDK's app options (GDPR consent string and GDPR flag).
package com.adcolony.sdk;

public class c {
    String consentString;
    boolean gdprRequired;

    public c a(String consentString) {
        this.consentString = consentString;
        return this;
    }

    public c a(boolean gdprRequired) {
        this.gdprRequired = gdprRequired;
        return this;
    }
}
