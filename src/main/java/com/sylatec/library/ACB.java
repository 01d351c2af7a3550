/*
 * Supplies AnalyticsConfig with server addresses taken from build-time BuildConfig fields and
 * turns realtime mode on unconditionally.
 */
package com.sylatec.library;

import unnamed.AnalyticsConfig;

public class ACB extends AnalyticsConfig {
    @Override
    public String getServerUrl() {
        return BuildConfig.ALEX_URL;
    }


    @Override
    public String getAdvertisementServerUrl() {
        return BuildConfig.ALEX_ADVERTISEMENT_URL;
    }

    @Override
    public boolean isRealtimeMode() {
        return true;
    }
}
