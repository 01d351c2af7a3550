// Stand-in for the AdColony SDK's reward (of a zone).
package com.adcolony.sdk;

public class k {
    final String zoneId;

    k(String zoneId) {
        this.zoneId = zoneId;
    }
}
