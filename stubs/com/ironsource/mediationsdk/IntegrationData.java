// Stand-in for com.ironsource.mediationsdk.IntegrationData (IronSource mediation SDK): what a
// network adapter declares it needs (activities, libraries), for the integration check.
package com.ironsource.mediationsdk;

import android.util.Pair;

import java.util.ArrayList;

public class IntegrationData {
    public final String name;
    public final String version;
    public String[] activities;
    public ArrayList<Pair<String, String>> externalLibs;

    public IntegrationData(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
