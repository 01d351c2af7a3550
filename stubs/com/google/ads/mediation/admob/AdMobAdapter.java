// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads SDK): the key under
// which AdMob network extras (e.g. "npa") are passed with a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
