package org.galvalor.stark.game;

import static org.galvalor.stark.core.StarkTestEnv.advance;
import static org.galvalor.stark.core.StarkTestEnv.fullScreen;
import static org.galvalor.stark.core.StarkTestEnv.idleUntil;
import static org.galvalor.stark.core.StarkTestEnv.startServer;
import static org.galvalor.stark.core.StarkTestEnv.stub;
import static org.galvalor.stark.core.StarkTestEnv.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import io.flutter.facade.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.cloud.library.CloudCache;
import org.galvalor.stark.game.ads.common.LoadRetryStrategy;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.base.IRetryLoadListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.core.BannerDispatcher;
import org.galvalor.stark.game.core.InterstitialDispatcher;
import org.galvalor.stark.game.core.MediationManager;
import org.galvalor.stark.game.core.RewardedDispatcher;
import org.galvalor.stark.game.logger.GameStatisticLogger;
import org.galvalor.stark.game.openapi.BannerAd;
import org.galvalor.stark.game.openapi.InterstitialAd;
import org.galvalor.stark.game.openapi.NativeAd;
import org.galvalor.stark.game.openapi.RewardVideoAd;
import org.galvalor.stark.game.openapi.StarkGameAdSDK;
import org.galvalor.stark.server.StarkAdServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.AnalyticsServer;
import unnamed.CloudSdk;

/**
 * The game ad API as a game calls it from the app's start: the default IronSource mediation on
 * its stand-in (the app key from the manifest), the Stark mediation after a cloud switch, and the
 * game's ad events reaching the analytics stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAdApiTest {
    /**
     * Every ad unit property below is prefixed with this key.
     */
    private static final String KEY = "a1b2c3d4e5";
    /**
     * Holds the rewarded video (15000 ms duration) and banner lines. setUp adds the interstitial
     * line; tests that rewrite the file with only UNITS, or empty, leave the interstitial, or
     * every unit, unable to fill.
     */
    private static final String UNITS = KEY + ".rewarded_video.headline=Castle Rush\n"
            + KEY + ".rewarded_video.duration.ms=15000\n" + KEY + ".banner.headline=Castle Rush: play free\n";

    private Application app;
    private AnalyticsServer analytics;
    private StarkAdServer stark;
    private File attributes;
    /**
     * A synchronized list, so adds made from threads other than the test's are not lost.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        attributes = new File(app.getCacheDir(), "attributes.json");
        analytics = new AnalyticsServer(attributes);
        write(app, "alex.prop", "server_url=" + analytics.url("/alex/event") + "\ncloud_attribute_url="
                + analytics.url("/cloud/attribute") + "\n");
        write(app, "ironsource_ad_units.properties", UNITS + KEY + ".interstitial.headline=Castle Rush\n");
        // One app per process: the game SDK that the first test's app started serves this one,
        // its dispatchers on the mediation this app's (default) cloud settings select.
        if (StarkContext.sApplication != app) {
            // Reads the manager's activityLifecycleCallbacks by reflection and registers them on
            // this test's Application, so activity starts in this test reach them.
            Field callbacks = MediationManager.class.getDeclaredField("activityLifecycleCallbacks");
            callbacks.setAccessible(true);
            app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                    callbacks.get(MediationManager.getInstance(app)));
            // Recording this app keeps the block from running again for the same Application.
            StarkContext.sApplication = app;
            StarkContext.sContext = app;
        }
        // Called only to have the banner dispatcher created; the result is not kept.
        BannerDispatcher.getInstance();
        RewardedDispatcher.getInstance().resetMediation();
        InterstitialDispatcher.getInstance().resetMediation();
    }

    @After
    public void tearDown() {
        analytics.stop();
        if (stark != null) {
            stark.stop();
        }
    }

    /**
     * The cloud's answer for the game ad module, and the Stark ad service serving position "1"
     * (every Stark position id of the game under the blank keys) with an AdMob unit.
     */
    private void cloudSelects(String attributesJson, String source, int adType) throws Exception {
        // The given JSON is wrapped under the g_trade_game_ad_sdk key, the cloud group the game ad
        // module reads.
        try (FileOutputStream out = new FileOutputStream(attributes)) {
            out.write(("{\"g_trade_game_ad_sdk\":" + attributesJson + "}").getBytes(StandardCharsets.UTF_8));
        }
        // One strategy for position "1": one group holding one AdMob adapter named by source,
        // weight 10, ad_type adType. The class_data is JSON escaped inside a JSON string. The unit
        // id's last digit is 4 when adType is 0 and 1 otherwise, so AdmobNative with 0 ends in
        // 2000000004.
        stark = startServer(app, "{\"strategies\":{\"1\":{\"strategy_id\":\"s-game\",\"groups\":[[{"
                + "\"class_name\":\"org.galvalor.stark.admob.adapter." + source + "\",\"sample_class_name\":\""
                + source + "\",\"class_data\":\"{\\\"ad_pid\\\":\\\"ca-app-pub-1000000000000001/200000000"
                + (adType == 0 ? 4 : 1) + "\\\"}\",\"weight\":10,\"ad_type\":" + adType + "}]]}}}");
        // Copies the AdMob unit properties stub into the files dir.
        write(app, "gma_ad_units.properties", stub("com/google/android/gms/ads/internal/gma_ad_units.properties"));
    }

    private Activity startMain() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // advance(0) runs what the activity's start has already posted, without moving the clock.
        advance(0);
        return main;
    }

    /**
     * Records "<type> loaded" or "<type> failed"; the failure text is dropped so assertions
     * compare plain strings.
     */
    private AdLoadListener loads(final String type) {
        return new AdLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                calls.add(type + " loaded");
            }

            @Override
            public void onAdFail(String failInfor) {
                calls.add(type + " failed");
            }
        };
    }

    /**
     * Records each ad event as "<type> <event>" in the shared calls list.
     */
    private GameRewardAdListener events(final String type) {
        return new GameRewardAdListener() {
            @Override
            public void onRewarded() {
                calls.add(type + " rewarded");
            }

            @Override
            public void onAdClosed() {
                calls.add(type + " closed");
            }

            @Override
            public void onAdImpressed() {
                calls.add(type + " impressed");
            }

            @Override
            public void onAdClicked() {
                calls.add(type + " clicked");
            }
        };
    }

    @Test
    public void appStartsTheSdkAndTheMainActivityInitialisesIronSourceWithTheManifestKey() throws Exception {
        assertTrue(StarkGameAdSDK.isInitialized());
        startMain();
        // Both full-screen ads are expected to be ready right after the main activity starts,
        // without any load call.
        assertTrue(RewardVideoAd.isAdReady());
        assertTrue(InterstitialAd.isAdReady());
    }

    @Test
    public void rewardedVideoLoadsShowsRewardsAndCloses() throws Exception {
        RewardVideoAd.setAdListener(events("reward"));
        RewardVideoAd.setAdLoadStatusListener(loads("reward"));
        startMain();
        RewardVideoAd.loadAd();
        advance(0);
        assertTrue(RewardVideoAd.isAdReady());
        RewardVideoAd.showAd();
        advance(0);
        ActivityController<?> ad = fullScreen();
        // 15000 ms matches the rewarded duration in UNITS, so the video has run out before its
        // screen is destroyed.
        advance(15000);
        ad.pause().stop().destroy();
        advance(0);
        // The final "reward loaded" is the reload expected after the close.
        assertEquals(Arrays.asList("reward loaded", "reward impressed", "reward rewarded",
                "reward closed", "reward loaded"), calls);
    }

    @Test
    public void interstitialLoadsShowsAndReportsClickAndClose() throws Exception {
        InterstitialAd.setAdListener(events("inter"));
        InterstitialAd.setAdLoadStatusListener(loads("inter"));
        startMain();
        assertTrue(InterstitialAd.isAdReady());
        InterstitialAd.showAd();
        advance(0);
        ActivityController<?> ad = fullScreen();
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.pause().stop().destroy();
        advance(0);
        assertEquals(Arrays.asList("inter loaded", "inter impressed", "inter clicked", "inter closed",
                "inter loaded"), calls);
    }

    @Test
    public void showingBeforeALoadReportsNotReady() throws Exception {
        write(app, "ironsource_ad_units.properties", "");
        InterstitialAd.setAdLoadStatusListener(loads("inter"));
        startMain();
        assertFalse(InterstitialAd.isAdReady());
        // The failure is reported during the start, before any show, because the emptied units
        // file leaves no interstitial.
        assertEquals(Arrays.asList("inter failed"), calls);
        InterstitialAd.showAd();
        advance(0);
        // A show that is not ready starts no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bannerShowsAtTheBottomAndHides() throws Exception {
        BannerAd.setAdLoadStatusListener(loads("banner"));
        Activity main = startMain();
        advance(1000);
        BannerAd.loadAd();
        advance(0);
        assertTrue(BannerAd.isAdReady());
        // from the game's own thread, as an engine's player thread calls
        onGameThread(() -> BannerAd.showAd("b"));
        // find searches the view tree depth-first and returns the first banner layout it meets.
        IronSourceBannerLayout banner = find(main.getWindow().getDecorView(), IronSourceBannerLayout.class);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals("Castle Rush: play free", ((TextView) banner.getChildAt(0)).getText().toString());
        onGameThread(() -> BannerAd.hideBannerAd());
        assertEquals(View.GONE, banner.getVisibility());
        // Only the load is recorded: showing and hiding add nothing to calls.
        assertEquals(Arrays.asList("banner loaded"), calls);

        // a cloud update of the game ad group re-initialises the dispatchers
        Files.write(attributes.toPath(), "{\"g_trade_game_ad_sdk\":{\"SanKS12\":\"2\"}}".getBytes(StandardCharsets.UTF_8));
        // Initialising the cloud SDK fetches the rewritten attributes; the test waits until
        // SanKS12 reads "2" in the cache, then runs the looper so the dispatchers can react.
        CloudSdk.initialize(new String[]{"g_trade_game_ad_sdk"});
        idleUntil(() -> "2".equals(CloudCache.getString("SanKS12", null)));
        advance(0);
        BannerAd.loadAd();
        advance(0);
        onGameThread(() -> BannerAd.showAd("b"));
        ViewGroup content = main.findViewById(android.R.id.content);
        List<View> banners = new ArrayList<>();
        // Counts banner layouts among content's direct children: after the switch exactly one is
        // expected, visible with the reloaded headline, not a second one beside the old.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof IronSourceBannerLayout) {
                banners.add(content.getChildAt(i));
            }
        }
        assertEquals(1, banners.size());
        assertEquals(View.VISIBLE, banners.get(0).getVisibility());
        assertEquals("Castle Rush: play free",
                ((TextView) ((ViewGroup) banners.get(0)).getChildAt(0)).getText().toString());
    }

    /** Runs the call on a thread of the game's own and rethrows what it threw. */
    private static void onGameThread(Runnable call) throws Exception {
        // FutureTask.get blocks until the call ends and rethrows its exception wrapped in an
        // ExecutionException, so an assertion failing on the game thread still fails the test.
        // advance(0) then runs what the call posted to the main looper.
        FutureTask<Void> game = new FutureTask<>(call, null);
        new Thread(game).start();
        game.get();
        advance(0);
    }

    /**
     * Returns null when no view of the type is in the tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rewardedShowWithoutAVideoTellsTheGameItClosed() throws Exception {
        write(app, "ironsource_ad_units.properties", "");
        RewardVideoAd.setAdListener(events("reward"));
        startMain();
        assertFalse(RewardVideoAd.isAdReady());
        RewardVideoAd.showAd();
        advance(0);
        // Only "reward closed" is recorded: no impression or reward comes from the show without a
        // video.
        assertEquals(Arrays.asList("reward closed"), calls);
    }

    @Test
    public void bannerLoadsAgainInTheRecreatedMainActivity() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        advance(1000);
        BannerAd.loadAd();
        advance(0);
        assertTrue(BannerAd.isAdReady());
        // The first activity is destroyed before a new one starts, so the banner has to load again
        // into the new activity's window.
        first.pause().stop().destroy();
        advance(0);
        Activity main = startMain();
        advance(1000);
        BannerAd.loadAd();
        advance(0);
        onGameThread(() -> BannerAd.showAd("b"));
        IronSourceBannerLayout banner = find(main.getWindow().getDecorView(), IronSourceBannerLayout.class);
        assertEquals("Castle Rush: play free", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void consentSwitchAndLoopIntervalComeFromTheSdk() {
        StarkGameAdSDK.setStarkConsentEnable(app, true);
        assertTrue(StarkGameAdSDK.isStarkConsentEnable());
        StarkGameAdSDK.setStarkConsentEnable(app, false);
        assertFalse(StarkGameAdSDK.isStarkConsentEnable());
        assertEquals(20, StarkGameAdSDK.getLoopLoadAdIntervalTime());
    }

    @Test
    public void regainedNetworkReloadsTheInterstitialThatFailed() throws Exception {
        write(app, "ironsource_ad_units.properties", UNITS);
        InterstitialAd.setAdLoadStatusListener(loads("inter"));
        startMain();
        assertFalse(InterstitialAd.isAdReady());
        write(app, "ironsource_ad_units.properties", UNITS + KEY + ".interstitial.headline=Castle Rush\n");
        // Two connectivity broadcasts, each followed by advance(0); the units file now has the
        // interstitial line, so the reload can fill.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            advance(0);
        }
        assertTrue(InterstitialAd.isAdReady());
        // The last call is checked, because the start's failed load is recorded before it.
        assertEquals("inter loaded", calls.get(calls.size() - 1));
    }

    @Test
    public void gameAdEventsAndSettingsReachTheAnalyticsServer() throws Exception {
        startMain();
        RewardVideoAd.showAd();
        advance(0);
        fullScreen();
        // sent with the next batch, or at once when the game's logger flushes
        GameStatisticLogger.flush();
        assertNotNull(analytics.await("/alex/event", 10000, "\"action_s\":\"ad_show\"",
                "\"source_s\":\"source_ironsource_sdk\"", "\"game_select_sdk_strategy_s\":\"2\""));
    }

    @Test
    public void cloudSwitchMakesTheNextRewardedLoadGoThroughTheNewMediation() throws Exception {
        RewardVideoAd.setAdLoadStatusListener(loads("reward"));
        // The strategy's own key is one the code hides (blank); the switch key is SanKS12.
        cloudSelects("{\"SanKS12\":\"1\",\"\":\"1\"}", "AdmobRewardAd", 3);
        startMain();
        // The load waits until the SDK's loop interval reads 1, the value the cloud answer here is
        // expected to set.
        idleUntil(() -> StarkGameAdSDK.getLoopLoadAdIntervalTime() == 1);
        advance(0);
        // Real time, not looper time: the native test's note says AdMob is asked at most once a
        // second.
        Thread.sleep(1100);
        // Cleared so the wait below sees only this load's answer, not one from the start.
        calls.clear();
        RewardVideoAd.loadAd();
        idleUntil(() -> calls.contains("reward loaded"));
        assertTrue(RewardVideoAd.isAdReady());
        // The unit id in the Stark server's requests shows the load went through the Stark
        // mediation.
        assertTrue(stark.getRequests().toString().contains("unit_id=M-GameV2-Common-Reward-High-0001"));
    }

    @Test
    public void nativeAdShowsTitleAndSummaryInTheirViewsAndHides() throws Exception {
        NativeAd.setAdLoadStatusListener(loads("native"));
        // Ad type 0 selects the unit id ending in 4 in cloudSelects.
        cloudSelects("{\"\":\"1\"}", "AdmobNative", 0);
        Activity main = startMain();
        idleUntil(() -> StarkGameAdSDK.getLoopLoadAdIntervalTime() == 1);
        advance(1000);
        // AdMob is asked at most once a second (the blank keys give it the cloud value too), and
        // the Stark interstitials have just asked it.
        Thread.sleep(1100);
        NativeAd.loadAd();
        idleUntil(() -> calls.contains("native loaded"));
        onGameThread(() -> NativeAd.showAd());
        advance(100);
        View ad = main.getWindow().getDecorView().findViewById(R.id.result_root_view);
        assertEquals("Castle Rush", ((TextView) ad.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("Build and defend your castle",
                ((TextView) ad.findViewById(R.id.textview_summary)).getText().toString());
        assertEquals(View.VISIBLE, ad.getVisibility());
        // laid out now: the game thread's hide and re-show reach the views on the main thread
        onGameThread(() -> NativeAd.hideAd());
        // onGameThread runs advance(0) after the call, so the change posted to the main thread is
        // visible here.
        assertEquals(View.GONE, ad.getVisibility());
        onGameThread(() -> NativeAd.showAd());
        assertEquals(View.VISIBLE, ad.getVisibility());
        // the destroy of a main activity takes the overlay along
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        advance(0);
        assertEquals(null, main.getWindow().getDecorView().findViewById(R.id.result_root_view));
    }

    @Test
    public void aFailedLoadIsRetriedAfterALoadSucceededWhileARetryWaited() throws Exception {
        LoadRetryStrategy retry = new LoadRetryStrategy();
        IRetryLoadListener listener = () -> calls.add("retried");
        // The first retry is started, then reset by a success, then started again. Over 60000 ms
        // of looper time exactly one "retried" is expected, so the reset does not cancel the later
        // retry.
        retry.startRetryLoad(app, 2000, listener);
        retry.resetConfigAfterLoadSuccess(app, 2000);
        retry.startRetryLoad(app, 2000, listener);
        advance(60000);
        assertEquals(Arrays.asList("retried"), calls);
    }

    @Test
    public void thirdStartOfTheMainActivityLoadsTheSplashInterstitial() throws Exception {
        // Three starts of the main activity; the third is expected to load the splash
        // interstitial, seen as a type_splash strategy in the flushed events.
        for (int i = 0; i < 3; i++) {
            startMain();
        }
        GameStatisticLogger.flush();
        assertNotNull(analytics.await("/alex/event", "\"strategy_type_s\":\"type_splash\"", 10000));
    }
}
