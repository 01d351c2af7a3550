// Stand-in for the AdColony SDK's zone.
package com.adcolony.sdk;

public class n {
    final String zoneId;

    n(String zoneId) {
        this.zoneId = zoneId;
    }
}
