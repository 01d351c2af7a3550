/*
 * Drives MoPub-backed interstitial, rewarded video, native and banner positions through the public
 * ad classes, plus IronSource interstitial and rewarded video, and checks the exact callback order
 * each produces. setUp starts the ad API, writes the three property files, starts the event
 * watcher and initialises the SDK with a live activity, so every test runs after that sequence.
 * Listeners come from record, a dynamic proxy that appends each callback name to calls and keeps
 * its first argument in args. takeCalls drains calls so each block asserts only its own events.
 * fullScreen turns the next started intent into a running activity that can be clicked and closed.
 */
package org.galvalor.stark.mopub;

import static java.util.Arrays.asList;
import static org.galvalor.stark.core.StarkTestEnv.advance;
import static org.galvalor.stark.core.StarkTestEnv.idleUntil;
import static org.galvalor.stark.core.StarkTestEnv.stub;
import static org.galvalor.stark.core.StarkTestEnv.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.StarkTestEnv;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdLisener;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdListener;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeEventListener;
import org.galvalor.stark.openapi.NativeViewBinder;
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.RewardVideoEventListener;
import org.galvalor.stark.openapi.StarkEventsReporter;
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
 * The MoPub adapters through the public API, the ad service stand-in naming them for positions
 * and the MoPub stand-in serving mopub_ad_units.properties; and the IronSource mediation serving
 * its interstitial and rewarded video through the app's InMobi adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class MopubAdaptersTest {
    private static final int FILL = 67246709;

    private Application app;
    private StarkAdServer server;
    private Activity activity;
    /**
     * Synchronized because callbacks may arrive off the test thread while idleUntil polls;
     * takeCalls locks it to copy and clear in one step.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Collects what reaches the event reporter; the no-fill check at the end of the first test
     * reads its fillResults.
     */
    private StarkTestEnv.Watcher watcher;
    /** The first argument of each recorded call, by the call's name. */
    private final Map<String, Object> args = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StarkTestEnv.startApi(app);
        // The unit and placement tables are copied into the app's files before initActivity runs
        // below, so they are already present when the adapters start.
        write(app, "mopub_ad_units.properties", stub("com/mopub/common/mopub_ad_units.properties"));
        write(app, "ad_placements.properties", stub("adnetwork/ad_placements.properties"));
        write(app, "ironsource_ad_units.properties", stub("com/ironsource/mediationsdk/ironsource_ad_units.properties"));
        // Watching starts before any ad is loaded, so events from the first load are not missed.
        watcher = StarkTestEnv.Watcher.watch();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialises every source in the configured init list rather than a chosen subset.
        StarkSDK.initActivity(activity, StarkSDK.getStarkConfiguration().getToInitSourceList().toArray(new String[0]));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mopubServesInterstitialRewardedNativeAndBannerAndReportsNoFill() throws Exception {
        InterstitialWrapperAd interstitial = new InterstitialWrapperAd.Builder(app, "unit-pos_mp_inter", "pos_mp_inter").build();
        interstitial.setAdListener(record(InterstitialWrapperAdLisener.class));
        interstitial.load();
        loaded();
        // The event listener is attached only after the load, so the list holds show-time events
        // only.
        interstitial.setEventListener(record(InterstitialWrapperEventListener.class));
        interstitial.show();
        ActivityController<?> screen = fullScreen();
        ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Destroying the shown screen is what produces onAdClosed, so the expected order is
        // impression, click, close.
        screen.pause().stop().destroy();
        assertEquals(asList("onAdImpressed", "onAdClicked", "onAdClosed"), takeCalls());

        RewardVideoAd reward = new RewardVideoAd.Builder(app, "unit-pos_mp_reward", "pos_mp_reward").build();
        reward.setAdListener(record(RewardAdListener.class));
        reward.load();
        loaded();
        reward.setRewardAdEventListener(record(RewardVideoEventListener.class));
        reward.show();
        screen = fullScreen();
        // Ten seconds of clock time let the video run long enough to grant its reward before the
        // screen is torn down.
        advance(10000);
        screen.pause().stop().destroy();
        assertEquals(asList("onAdImpressed", "onRewarded", "onAdClosed"), takeCalls());

        NativeAd nativeAd = loadNative("pos_mp_native");
        assertEquals("Frost Fort", nativeAd.getTitle());
        assertEquals("Build walls of ice before the storm", nativeAd.getText());
        FrameLayout root = new FrameLayout(activity);
        // slot nests the AdChoices container inside root and makes root the activity content, so
        // the ad is on screen for impression tracking.
        FrameLayout adChoice = slot(root);
        nativeAd.prepare(new NativeViewBinder.Builder(root).adChoiceViewGroupId(adChoice.getId()).build());
        // The clock is stepped 250 ms per poll until the impression callback appears, because
        // nothing fires it without time passing.
        idleUntil(() -> {
            advance(250);
            return calls.contains("onAdImpressed");
        });
        // Clicking the bound root opens the landing page, which is read back as the data of the
        // next started intent.
        root.performClick();
        assertEquals(asList("onAdImpressed", "onAdClicked"), takeCalls());
        assertEquals("https://frost-fort.example/landing", shadowOf(app).getNextStartedActivity().getDataString());
        // MoPub's privacy information icon takes the AdChoices place
        adChoice.getChildAt(0).performClick();
        assertEquals("https://frost-fort.example/privacy", shadowOf(app).getNextStartedActivity().getDataString());

        // a banner, and the next banner request of the same adapter
        for (int i = 0; i < 2; i++) {
            // Each pass loads a fresh banner for the same position, so the second pass checks that
            // the adapter still serves after its first banner.
            NativeAd banner = loadNative("pos_mp_banner");
            assertTrue(banner.isBanner());
            FrameLayout slot = slot(new FrameLayout(activity));
            // The slot is both root and AdChoices container; the banner ends up as the first child
            // of the slot's first child, which is what gets clicked.
            banner.prepare(new NativeViewBinder.Builder(slot).adChoiceViewGroupId(slot.getId()).build());
            ((ViewGroup) slot.getChildAt(0)).getChildAt(0).performClick();
            // Here the expected order is click before impression, unlike the native ad above.
            assertEquals(asList("onAdClicked", "onAdImpressed"), takeCalls());
        }

        InterstitialWrapperAd unlisted = new InterstitialWrapperAd.Builder(app, "unit-pos_mp_fail", "pos_mp_fail").build();
        unlisted.setAdListener(record(InterstitialWrapperAdLisener.class));
        unlisted.load();
        // The wait ends only when the app sees onAdFail and the reporter has received the
        // NETWORK_NO_FILL code.
        idleUntil(() -> calls.contains("onAdFail") && watcher.fillResults.contains(AdErrorCode.NETWORK_NO_FILL.code));
    }

    @Test
    public void mopubRewardedVideoOnScreenStillReportsWhenAnotherOneIsDestroyed() throws Exception {
        RewardVideoAd shown = new RewardVideoAd.Builder(app, "unit-pos_mp_reward", "pos_mp_reward").build();
        shown.setAdListener(record(RewardAdListener.class));
        shown.load();
        loaded();
        // A second ad for the same unit and position, loaded while the first is still held.
        RewardVideoAd other = new RewardVideoAd.Builder(app, "unit-pos_mp_reward", "pos_mp_reward").build();
        other.setAdListener(record(RewardAdListener.class));
        other.load();
        loaded();
        shown.setRewardAdEventListener(record(RewardVideoEventListener.class));
        shown.show();
        ActivityController<?> screen = fullScreen();
        // The other ad is destroyed while the first is playing; the assertion below requires the
        // shown ad's impression, reward and close to arrive regardless.
        other.destroy();
        advance(10000);
        screen.pause().stop().destroy();
        assertEquals(asList("onAdImpressed", "onRewarded", "onAdClosed"), takeCalls());
    }

    @Test
    public void ironSourceServesInterstitialAndRewardedThroughTheInMobiAdapter() throws Exception {
        // as the game's IronSource adapters start it (the app's game layer may have done so already)
        IronSource.init(activity, "a1b2c3d4e5", IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        // Only the interstitial gets an explicit load; the wait below also needs rewarded video to
        // become available without one.
        IronSource.loadInterstitial();
        idleUntil(() -> IronSource.isInterstitialReady() && IronSource.isRewardedVideoAvailable());
        IronSource.setRewardedVideoListener(record(RewardedVideoListener.class));
        IronSource.setInterstitialListener(record(InterstitialListener.class));
        // Runs queued main-looper work so callbacks left over from loading fire now and are
        // dropped by takeCalls.
        shadowOf(Looper.getMainLooper()).idle();
        takeCalls();

        IronSource.showInterstitial();
        ActivityController<?> screen = fullScreen();
        ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        screen.pause().stop().destroy();
        assertEquals(asList("onInterstitialAdOpened", "onInterstitialAdShowSucceeded", "onInterstitialAdClicked",
                "onInterstitialAdClosed"), takeCalls());

        IronSource.showRewardedVideo();
        screen = fullScreen();
        advance(10000);
        screen.pause().stop().destroy();
        // Idling after the close lets the next availability change arrive before the list is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        // the next video is fetched after the close
        assertEquals(asList("onRewardedVideoAdOpened", "onRewardedVideoAdRewarded", "onRewardedVideoAdClosed",
                "onRewardedVideoAvailabilityChanged"), takeCalls());
    }

    /**
     * A listener of the given interface that records each call's name, and its first argument.
     */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, arguments) -> {
            // equals, hashCode and toString go to the test instance, so the proxy still behaves as
            // an ordinary object.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, arguments);
            }
            // Callbacks with no parameters pass null, so only calls with arguments are stored; a
            // later call with the same name overwrites the earlier value.
            if (arguments != null) {
                args.put(method.getName(), arguments[0]);
            }
            calls.add(method.getName());
            // Every call returns null, which suits void callbacks; a method with a primitive
            // return type would throw on unboxing.
            return null;
        });
    }

    /**
     * Waits (MoPub starts a second after its first load) for the load asked for.
     */
    private void loaded() throws Exception {
        // Steps the clock 100 ms per poll until any callback arrives; the assertion then requires
        // exactly onAdLoaded, so a failure shows up as a mismatch rather than a timeout.
        idleUntil(() -> {
            advance(100);
            return !calls.isEmpty();
        });
        assertEquals(asList("onAdLoaded"), takeCalls());
    }

    private NativeAd loadNative(String position) throws Exception {
        NativeAdLoader loader = new NativeAdLoader.Builder(app, "unit-" + position, position).build();
        loader.setAdListener(record(NativeAdListener.class));
        loader.load();
        loaded();
        // The loaded ad is read from args, where record kept onAdLoaded's first argument.
        NativeAd ad = (NativeAd) args.get("onAdLoaded");
        ad.setNativeEventListener(record(NativeEventListener.class));
        return ad;
    }

    /**
     * A FrameLayout slot in the given root, on screen.
     */
    private FrameLayout slot(FrameLayout root) {
        FrameLayout slot = new FrameLayout(activity);
        // A generated id lets the view binder find this slot as the AdChoices container.
        slot.setId(View.generateViewId());
        root.addView(slot);
        // Each call replaces the activity's content, so only the latest root is on screen.
        activity.setContentView(root);
        return slot;
    }

    @SuppressWarnings("unchecked")
    private ActivityController<?> fullScreen() throws Exception {
        // Idling first lets show post its startActivity, so getNextStartedActivity finds the
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        // Builds whichever activity class the intent names and passes the intent in, so its extras
        // reach the screen.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(shown.getComponent().getClassName()),
                shown).setup();
    }

    private List<String> takeCalls() {
        synchronized (calls) {
            List<String> taken = new ArrayList<>(calls);
            calls.clear();
            return taken;
        }
    }
}
