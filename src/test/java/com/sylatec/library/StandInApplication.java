package com.sylatec.library;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.galvalor.stark.game.ads.config.StarkUrlConfigProp;
import org.galvalor.stark.server.StarkAdServer;

import server.AccountServer;
import server.AnalyticsServer;
import server.CrashServer;
import server.PushServer;

/**
 * The app as the README's start runs it (AppStartTest): before LibraryApplication starts the
 * modules, each server stand-in of stubs/ comes up on loopback, serving its data from stubs/, and
 * the app's override settings in its files dir point the modules at it. One more stand-in is
 * started in onCreate beside the others, with the settings file that points the app at it, and
 * stopped in onTerminate.
 */
public class StandInApplication extends LibraryApplication {
    public AnalyticsServer analytics;
    public StarkAdServer stark;
    public PushServer push;
    public CrashServer crash;
    public AccountServer account;

    @Override
    public void onCreate() {
        try { // each server stand-in, then the settings file that points the app at it
            analytics = new AnalyticsServer(new File("stubs/server/attributes.json"));
            account = new AccountServer();
            settings("alex.prop", "server_url=" + analytics.url("/alex/event")
                    + "\nadvertisement_server_url=" + analytics.url("/alex/ad")
                    + "\ncloud_attribute_url=" + analytics.url("/cloud/attribute")
                    + "\nodin_device_stable_url=" + analytics.url("/odin/stable")
                    + "\naccount_url=" + account.url(""));
            stark = new StarkAdServer(stub("org/galvalor/stark/server/stark_api_service.json"));
            settings(StarkUrlConfigProp.PROP_FILE, "stark.strategy.url=" + stark.getStrategyUrl()
                    + "\nstark.athene.url=" + stark.getOfferUrl());
            StarkUrlConfigProp.reload(this); // read once per process, maybe by an earlier test here
            settings("gma_ad_units.properties", stub("com/google/android/gms/ads/internal/gma_ad_units.properties"));
            settings("ad_placements.properties", stub("adnetwork/ad_placements.properties"));
            settings("fan_placements.properties", stub("com/facebook/ads/internal/fan_placements.properties"));
            settings("applovin_zones.properties", stub("com/applovin/internal/applovin_zones.properties"));
            settings("chartboost_locations.properties", stub("com/chartboost/sdk/chartboost_locations.properties"));
            settings("unity_ads_placements.properties", stub("com/unity3d/ads/unity_ads_placements.properties"));
            settings("ironsource_ad_units.properties", stub("com/ironsource/mediationsdk/ironsource_ad_units.properties"));
            settings("mopub_ad_units.properties", stub("com/mopub/common/mopub_ad_units.properties"));
            // the store's record of the install, and the permission to read it the install grants
            settings("install_referrer.properties", stub("com/android/installreferrer/api/install_referrer.properties"));
            shadowOf(this).grantPermissions("com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE");
            push = new PushServer();
            settings("push_global.prop", "push_host1=" + push.url("/v1/") + "\npush_host2=" + push.url("/v1/"));
            crash = new CrashServer(new File(getCacheDir(), "crash_uploads"));
            settings("hera.prop", "hera_host=" + crash.url(""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        analytics.stop();
        stark.stop();
        push.stop();
        crash.stop();
        account.stop();
        super.onTerminate();
    }

    private static String stub(String path) throws IOException {
        return Files.readString(Path.of("stubs", path));
    }

    /**
     * Writes a settings file to the files dir, where it takes the shipped one's place.
     */
    private void settings(String name, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(getFileStreamPath(name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
