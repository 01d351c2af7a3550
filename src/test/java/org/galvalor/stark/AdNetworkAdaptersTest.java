/*
 * Exercises four ad network adapters through the public ad classes (interstitial wrapper, rewarded
 * video and native loader) against a local ad server started by startApi. Each network's placement
 * file is copied into the app's files dir. setUp also builds a host activity and hands it, with
 * the configured source list, to StarkSDK.initActivity, so every test runs after that start.
 * Helpers load an ad, attach an Events listener that appends event names to the shared calls list,
 * drive the show, click or close, and drain the list with takeCalls. Failed loads are checked
 * twice, through the load callback and through the fill codes the Watcher collects. Tests that
 * change static config (FbSourceHelper, FCROptConfig) restore it in finally blocks.
 */
package org.galvalor.stark;

import static org.galvalor.stark.core.StarkTestEnv.advance;
import static org.galvalor.stark.core.StarkTestEnv.fullScreen;
import static org.galvalor.stark.core.StarkTestEnv.idleUntil;
import static org.galvalor.stark.core.StarkTestEnv.load;
import static org.galvalor.stark.core.StarkTestEnv.showAndClose;
import static org.galvalor.stark.core.StarkTestEnv.startApi;
import static org.galvalor.stark.core.StarkTestEnv.stub;
import static org.galvalor.stark.core.StarkTestEnv.view;
import static org.galvalor.stark.core.StarkTestEnv.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.StarkTestEnv.Events;
import org.galvalor.stark.core.StarkTestEnv.Watcher;
import org.galvalor.stark.facebook.opt.FCROptConfig;
import org.galvalor.stark.facebook.opt.FROpt;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeViewBinder;
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.StarkSDK;
import org.galvalor.stark.server.StarkAdServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Audience Network, AppLovin, Chartboost and Unity adapters through the public API after the
 * app has started, each network on its SDK stand-in serving the placements of its file in the
 * app's files dir, and the ad service stand-in naming the adapter for each position.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkAdaptersTest {
    /**
     * Resource paths of each network's placement file. setUp stores each one under its last path
     * segment only, so com/applovin/internal/applovin_zones.properties is written as
     * applovin_zones.properties.
     */
    private static final String[] NETWORK_FILES = {"com/facebook/ads/internal/fan_placements.properties",
            "com/applovin/internal/applovin_zones.properties", "com/chartboost/sdk/chartboost_locations.properties",
            "com/unity3d/ads/unity_ads_placements.properties"};

    private Application app;
    private StarkAdServer server;
    /**
     * Synchronized so that takeCalls can copy and clear it atomically under the list's own lock
     * while listeners keep adding to it.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Collects reported fill result codes and advertiser names; tests wait on its fillResults and
     * advertisers sets.
     */
    private Watcher events;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startApi(app);
        for (String file : NETWORK_FILES) {
            write(app, Path.of(file).getFileName().toString(), stub(file));
        }
        // Watching starts before any ad is loaded, so the fill events of the first load are
        // already collected.
        events = Watcher.watch();
        // The host's main activity, as the game layer hands it to the SDK.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The source list comes from the SDK's own configuration, so each configured network is
        // initialised with this activity.
        StarkSDK.initActivity(activity, StarkSDK.getStarkConfiguration().getToInitSourceList().toArray(new String[0]));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void facebookServesInterstitialRewardedNativeAndBanner() throws Exception {
        assertEquals(Arrays.asList("impressed", "clicked", "closed"), interstitial("pos_fb_inter"));
        // The second argument is how long the video plays before it is closed. Rewarded appears in
        // these runs after 15000, 10000, 20000 and 30000, but not after 3000 in
        // skippedRewardedVideosAreNotRewarded.
        assertEquals(Arrays.asList("impressed", "rewarded", "closed"), rewarded("pos_fb_reward", 15000));
        assertEquals(Arrays.asList("impressed", "clicked"), nativeAd("pos_fb_native", false));
        // The native fill is reported with what the Audience Network analyzer read from the ad.
        idleUntil(() -> events.advertisers.contains("Siege Games"));
        assertEquals(Arrays.asList("impressed", "clicked"), nativeAd("pos_fb_banner", true));
        // The no-fill position must fail through the load callback and also report NETWORK_NO_FILL
        // as a fill result.
        assertLoadFails("pos_fb_nofill", AdErrorCode.NETWORK_NO_FILL);
    }

    @Test
    public void appLovinServesInterstitialRewardedBannerAndNative() throws Exception {
        assertEquals(Arrays.asList("impressed", "clicked", "closed"), interstitial("pos_al_inter"));
        assertEquals(Arrays.asList("impressed", "rewarded", "closed"), rewarded("pos_al_reward", 10000));
        assertEquals(Arrays.asList("impressed", "clicked"), nativeAd("pos_al_banner", true));
        assertEquals(Arrays.asList("impressed", "clicked"), nativeAd("pos_al_native", false));
        assertLoadFails("pos_al_nofill", AdErrorCode.NETWORK_NO_FILL);
    }

    @Test
    public void chartboostServesInterstitialAndRewarded() throws Exception {
        assertEquals(Arrays.asList("impressed", "clicked", "closed"), interstitial("pos_cb_inter"));
        assertEquals(Arrays.asList("impressed", "rewarded", "closed"), rewarded("pos_cb_reward", 20000));
        assertLoadFails("pos_cb_nofill", AdErrorCode.NETWORK_NO_FILL);
    }

    @Test
    public void unityServesInterstitialAndRewarded() throws Exception {
        assertEquals(Arrays.asList("impressed", "clicked", "closed"), interstitial("pos_un_inter"));
        assertEquals(Arrays.asList("impressed", "rewarded", "closed"), rewarded("pos_un_reward", 30000));
        assertLoadFails("pos_un_nofill", AdErrorCode.NETWORK_NO_FILL);
    }

    @Test
    public void skippedRewardedVideosAreNotRewarded() throws Exception {
        assertEquals(Arrays.asList("impressed", "closed"), rewarded("pos_al_reward", 3000));
        assertEquals(Arrays.asList("impressed", "closed"), rewarded("pos_cb_reward", 3000));
        assertEquals(Arrays.asList("impressed", "closed"), rewarded("pos_un_reward", 3000));
    }

    @Test
    public void facebookBannerLoadsAgainForANewRequest() throws Exception {
        // The same banner position is requested twice, and each request must load, show and take a
        // click again rather than fail on the second try.
        assertEquals(Arrays.asList("impressed", "clicked"), nativeAd("pos_fb_banner", true));
        assertEquals(Arrays.asList("impressed", "clicked"), nativeAd("pos_fb_banner", true));
    }

    @Test
    public void facebookIsNotAskedAgainWithinItsLoadInterval() throws Exception {
        // A load interval of 60 with no frequency protection. Marking a load as just done then
        // puts the next request inside that interval, so it fails with SOURCE_IN_INTERVAL_LIMIT.
        FbSourceHelper.setsFbSourceConfig(new FbSourceHelper.IFbSourceConfig() {
            @Override
            public long getLoadIntervalLimitTime() {
                return 60;
            }

            @Override
            public long getTooFrequentProtectionTime() {
                return 0;
            }
        });
        try {
            FbSourceHelper.setSourceLoadTime();
            assertLoadFails("pos_fb_reward", AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
        } finally {
            // The static config is cleared even when the assertion fails, so later tests load
            // without the interval.
            FbSourceHelper.setsFbSourceConfig(null);
        }
    }

    @Test
    public void facebookFullScreenAdHoldsBackForTheConfiguredTime() throws Exception {
        // The hold only works once FROpt is registered on the Application.
        FROpt.register(app); // as StarkSdkInit does for the process's one Application
        // Written and then reloaded before the ad loads, so the hold applies to this show. The
        // 2000 written here matches the sleep and the advance below.
        write(app, FCROptConfig.REMOTE_CONFIG_NAME, "fr.opt.e=1\nfr.opt.ms=2000\n");
        FCROptConfig.reload(app);
        try {
            InterstitialWrapperAd ad = loadInterstitial("pos_fb_inter");
            ad.show();
            ActivityController<?> screen = fullScreen();
            // The first Back is held back, so the full-screen activity must still be open right
            // after it.
            screen.get().onBackPressed();
            assertFalse(screen.get().isFinishing());
            // The hold is timed by the wall clock; the Back it held is pressed again on the looper.
            Thread.sleep(2000);
            advance(2000);
            assertTrue(screen.get().isFinishing());
        } finally {
            // Deleting the file and reloading puts FCROptConfig back to its state without this
            // file, for later tests.
            app.getFileStreamPath(FCROptConfig.REMOTE_CONFIG_NAME).delete();
            FCROptConfig.reload(app);
        }
    }

    @Test
    public void facebookNativeTakesNoClickForTheConfiguredTimeAfterItIsShown() throws Exception {
        // The key is the ad unit id that nativeAd builds ("unit-" plus the position), with a 5000
        // value.
        write(app, FCROptConfig.REMOTE_CONFIG_NAME, "unit-pos_fb_native_FC_D_MS=5000\n");
        FCROptConfig.reload(app);
        try {
            // nativeAd taps soon after the impression, within the 5000 window, so only the
            // impression is recorded and no click.
            assertEquals(Arrays.asList("impressed"), nativeAd("pos_fb_native", false));
        } finally {
            app.getFileStreamPath(FCROptConfig.REMOTE_CONFIG_NAME).delete();
            FCROptConfig.reload(app);
        }
    }

    /**
     * Loads an interstitial, shows it, clicks it and closes it; returns its events.
     */
    private List<String> interstitial(String position) throws Exception {
        InterstitialWrapperAd ad = loadInterstitial(position);
        ad.setEventListener(new Events(calls));
        // A click of true taps the ad once before closing, which gives the impressed, clicked and
        // closed order the tests expect.
        showAndClose(ad, true, 0);
        return takeCalls();
    }

    private InterstitialWrapperAd loadInterstitial(String position) throws Exception {
        // Ad unit ids are the position with a "unit-" prefix, the same form the FCROptConfig key
        // uses above.
        InterstitialWrapperAd ad = new InterstitialWrapperAd.Builder(app, "unit-" + position, position).build();
        // load returns null when the load fails. The recorded calls go into the message so a
        // failure shows what did arrive.
        assertNotNull(calls.toString(), load(ad, calls));
        return ad;
    }

    /**
     * Loads a rewarded video, shows it, lets it play for the given time and closes it; returns
     * its events.
     */
    private List<String> rewarded(String position, long watchMillis) throws Exception {
        RewardVideoAd ad = new RewardVideoAd.Builder(app, "unit-" + position, position).build();
        assertNotNull(calls.toString(), load(ad, calls));
        ad.setRewardAdEventListener(new Events(calls));
        showAndClose(ad, false, watchMillis);
        return takeCalls();
    }

    /**
     * Loads a native ad or banner, binds it into a layout on screen and clicks it; returns its
     * events.
     */
    private List<String> nativeAd(String position, boolean banner) throws Exception {
        NativeAd ad = load(new NativeAdLoader.Builder(app, "unit-" + position, position).build(), calls);
        assertNotNull(calls.toString(), ad);
        // The server decides whether a position is a banner; the caller's flag must match what
        // loaded.
        assertEquals(banner, ad.isBanner());
        ad.setNativeEventListener(new Events(calls));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        LinearLayout content = new LinearLayout(activity);
        root.addView(content);
        TextView title = view(content, new TextView(activity));
        Button install = view(content, new Button(activity));
        FrameLayout adChoice = view(content, new FrameLayout(activity));
        View clicked;
        if (banner) {
            // A banner is bound only into the ad-choice group and places its own view there, so
            // the tap target is the first child of the container it adds.
            ad.prepare(new NativeViewBinder.Builder(root).adChoiceViewGroupId(adChoice.getId()).build());
            clicked = ((ViewGroup) adChoice.getChildAt(0)).getChildAt(0);
        } else {
            ad.prepare(new NativeViewBinder.Builder(root).titleId(title.getId()).callToActionId(install.getId())
                    .adChoiceViewGroupId(adChoice.getId()).build());
            // Requires the loaded title to be shorter than the body text; the title is then shown
            // in the bound TextView.
            assertTrue(ad.getTitle().length() < ad.getText().length());
            title.setText(ad.getTitle());
            clicked = install;
        }
        activity.setContentView(root);
        // The layout goes on screen only after binding. The loop then advances the clock 250 at a
        // time until the impression is reported.
        idleUntil(() -> {
            advance(250);
            return calls.contains("impressed");
        });
        // A tap where the user sees the clicked view; what lies on top there takes it.
        int[] at = new int[2];
        clicked.getLocationInWindow(at);
        // Centre of the clicked view in window coordinates: a view at (0, 40) that is 100 by 50 is
        // tapped at (50, 65).
        float x = at[0] + clicked.getWidth() / 2f;
        float y = at[1] + clicked.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and then up are dispatched from the window's root, so whichever view lies on
            // top at that point takes the tap, as a user's touch would.
            root.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // Runs queued main-thread work so that click events posted by the ad are in calls before
        // it is drained.
        shadowOf(Looper.getMainLooper()).idle();
        return takeCalls();
    }

    private void assertLoadFails(String position, AdErrorCode code) throws Exception {
        // Cleared first, so a code left by an earlier load cannot satisfy the final wait.
        events.fillResults.clear();
        RewardVideoAd reward = new RewardVideoAd.Builder(app, "unit-" + position, position).build();
        // This listener is used instead of Events, so the only entries it adds are loaded or fail.
        reward.setAdListener(new RewardAdListener() {
            @Override
            public void onAdLoaded(RewardVideoAd rewardVideoAd) {
                calls.add("loaded");
            }

            @Override
            public void onAdFail(AdErrorCode adErrorCode) {
                calls.add("fail");
            }
        });
        reward.load();
        idleUntil(() -> !calls.isEmpty());
        // The first callback must be a single fail. A loaded entry here would mean the position
        // filled.
        assertEquals(Arrays.asList("fail"), takeCalls());
        // The fill event comes separately from the callback, so the test waits until the expected
        // network code appears.
        idleUntil(() -> events.fillResults.contains(code.code));
    }

    private List<String> takeCalls() {
        // Copying and clearing under the list's lock means no event added in between is lost.
        synchronized (calls) {
            List<String> taken = new ArrayList<>(calls);
            calls.clear();
            return taken;
        }
    }
}
