/*
 * Exercises the public ad API end to end against the local ad server and the AdMob adapters: SDK
 * startup, rewarded video, native and banner ads, the interstitial wrapper, personalized-ad
 * consent, host gating of sources and AdMob's load interval. setUp starts the ad API and a
 * loopback HttpServer that returns a generated PNG, then appends icon and image entries for the
 * native unit to the ad-unit properties so native ads download real images. Callbacks are written
 * into calls by Events instances or anonymous listeners. The Watcher collects the ids, advertisers
 * and fill results the SDK reports, which tests poll with idleUntil because reporting is
 * asynchronous.
 */
package org.galvalor.stark.openapi;

import static org.galvalor.stark.core.StarkTestEnv.advance;
import static org.galvalor.stark.core.StarkTestEnv.idleUntil;
import static org.galvalor.stark.core.StarkTestEnv.load;
import static org.galvalor.stark.core.StarkTestEnv.startApi;
import static org.galvalor.stark.core.StarkTestEnv.stub;
import static org.galvalor.stark.core.StarkTestEnv.view;
import static org.galvalor.stark.core.StarkTestEnv.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.galvalor.stark.admob.adapter.AdmobSourceHelper;
import org.galvalor.stark.common.StarkControl;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.R;
import org.galvalor.stark.core.StarkTestEnv.Events;
import org.galvalor.stark.core.StarkTestEnv.Watcher;
import org.galvalor.stark.core.wrapperads.InterstitialAdActivity;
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
 * The public API as the app's host code calls it after the app has started: rewarded video,
 * native and interstitial-wrapper ads through the strategy stand-in and the AdMob adapters (on
 * the Google Mobile Ads stand-in), with the ad events reaching the app's reporter.
 */
@RunWith(RobolectricTestRunner.class)
public class StarkPublicApiTest {
    /**
     * Class name of the AdMob rewarded adapter, checked against the configured init list and
     * passed to initActivity.
     */
    private static final String REWARD_SOURCE = "org.galvalor.stark.admob.adapter.AdmobRewardAd";
    /**
     * Event ids the tests wait for in the watcher's ids after the matching ad callback.
     */
    private static final int IMPRESSION = 67246453;
    private static final int CLICK = 67245685;
    private static final int REWARD = 84040053;
    private static final int CLOSE = 84039541;

    private Application app;
    private StarkAdServer server;
    private HttpServer images;
    /**
     * Counts image fetches: the native test expects at least two and the gating test expects none.
     */
    private final AtomicInteger imageRequests = new AtomicInteger();
    private Watcher events;
    /**
     * Synchronized because ad callbacks and idleUntil polling can touch it from different threads.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startApi(app);
        // Port 0 lets the system pick a free loopback port, which is read back when building the
        // image URLs.
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Every request counts, whatever its path, so icon and main image both add one.
                imageRequests.incrementAndGet();
                // Mostly blue with a light grey band, so the palette has a main and a light muted colour.
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                // Rows 0 to 47 take the first colour and rows 48 to 63 the second, so 3072 of the
                // 4096 pixels carry the main colour.
                for (int y = 0; y < 64; y++) {
                    for (int x = 0; x < 64; x++) {
                        image.setRGB(x, y, y < 48 ? 0x1E5AC8 : 0xC8C8BE);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // Encoded in memory first so the exact byte length is known before the headers go
                // out.
                ImageIO.write(image, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                // A positive length fixes the response size, so it must equal the PNG byte count
                // written below.
                exchange.sendResponseHeaders(200, png.size());
                OutputStream out = exchange.getResponseBody();
                out.write(png.toByteArray());
                // Closing the body stream completes the exchange.
                out.close();
            }
        });
        images.start();
        // The unit whose .icon and .image keys are appended below, pointing both images at the
        // local server.
        String nativeUnit = "ca-app-pub-1000000000000001/2000000002";
        String imageServer = "http://127.0.0.1:" + images.getAddress().getPort();
        write(app, "gma_ad_units.properties", stub("com/google/android/gms/ads/internal/gma_ad_units.properties")
                + nativeUnit + ".icon=" + imageServer + "/icon.png\n" + nativeUnit + ".image=" + imageServer + "/main.png\n");
        // The app's own reporter stays in place; this only watches what reaches it.
        events = Watcher.watch();
    }

    @After
    public void tearDown() {
        server.stop();
        // A delay of zero stops the image server without waiting for open exchanges.
        images.stop(0);
    }

    @Test
    public void sdkIsStartedByTheGameApiAndTakesTheMainActivity() {
        // No init call appears here, so the SDK must already be initialised when the test begins.
        assertTrue(StarkSDK.isIsInitialized());
        assertTrue(StarkSDK.getStarkConfiguration().getToInitSourceList().contains(REWARD_SOURCE));
        // The strategy URL must be the local server's, so strategy requests reach it.
        assertEquals(server.getStrategyUrl(), StarkSDK.getStarkParameter().getAdStrategyServerUrl());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StarkSDK.initActivity(activity, new String[]{REWARD_SOURCE, "org.galvalor.stark.inmobi.adapter.InMobiReward"});
        // After initActivity and onResume, the lifecycle manager must report this activity as its
        // main activity.
        StarkSDK.onResume(activity);
        assertSame(activity, StarkLifecycleManager.getInstance(app).getMainActivity());
    }

    @Test
    public void rewardedVideoLoadsShowsRewardsAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StarkSDK.initActivity(activity, new String[]{REWARD_SOURCE});
        RewardVideoAd ad = new RewardVideoAd.Builder(app, "unit-reward", "pos_api_reward")
                .withRewardOptions(new RewardAdOptions.Builder().build()).build();
        // load hands back the ad passed in once it has loaded.
        assertSame(ad, load(ad, calls));
        // The same tag reaches the allow listener as adSource in the gating test.
        assertEquals("ab", ad.getSourceTag());

        // Overrides only onRewarded to record the amount and type; the other events come from
        // Events itself.
        ad.setRewardAdEventListener(new Events(calls) {
            @Override
            public void onRewarded(RewardTerm rewardTerm) {
                calls.add("rewarded " + rewardTerm.getAmount() + " " + rewardTerm.getType());
            }
        });
        ad.show();
        // The rewarded ad starts its screen from the activity, so the intent is read from that
        // activity's shadow after idling.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<AdActivity> video = Robolectric.buildActivity(AdActivity.class, shown).setup();
        // Fifteen seconds of clock time let the video play through to its reward before the screen
        // is destroyed.
        advance(15000);
        video.pause().stop().destroy();

        assertEquals(java.util.Arrays.asList("impressed", "rewarded 10 coins", "closed"), calls);
        // Reporting happens asynchronously, so the ids are polled rather than checked once.
        idleUntil(() -> events.ids.contains(IMPRESSION) && events.ids.contains(REWARD) && events.ids.contains(CLOSE));
        idleUntil(() -> server.getRequests().contains("/track/reward-imp"));
    }

    @Test
    public void nativeAdLoadsWithImagesBindsAndTracksImpressionAndClick() throws Exception {
        // The options ask for icon and banner images to be prepared; the checks right after load
        // show that the main image was fetched before the ad was handed back.
        NativeAd ad = load(new NativeAdLoader.Builder(app, "unit-native", "pos_api_native")
                .withNativeOptions(new NativeAdOptions.Builder().setPrepareIcon(true).setPrepareBanner(true).build())
                .build(), calls);
        // The message shows which callbacks arrived if no ad was returned.
        assertNotNull(calls.toString(), ad);
        assertEquals("Castle Rush", ad.getTitle());
        assertEquals("Install", ad.getCallToAction());
        assertNotNull(ad.getMainImage().getDrawable());
        // At least two requests, one each for icon and main image; the count is not required to be
        // exact.
        assertTrue(imageRequests.get() >= 2);
        // The fill is reported with what the AdMob analyzer read from the ad.
        idleUntil(() -> events.advertisers.contains("Castle Games"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        LinearLayout content = new LinearLayout(activity);
        TextView title = view(content, new TextView(activity));
        TextView text = view(content, new TextView(activity));
        AdIconView icon = view(content, new AdIconView(activity));
        NativeMediaView media = view(content, new NativeMediaView(activity));
        Button install = view(content, new Button(activity));
        FrameLayout adChoice = view(content, new FrameLayout(activity));
        root.addView(content);
        ad.setNativeEventListener(new Events(calls));
        // Binding fills the icon and media views, which the next two checks confirm by child
        // count.
        ad.prepare(new NativeViewBinder.Builder(root).titleId(title.getId()).textId(text.getId())
                .iconImageId(icon.getId()).mediaViewId(media.getId()).callToActionId(install.getId())
                .adChoiceViewGroupId(adChoice.getId()).build());
        assertEquals(1, icon.getChildCount());
        assertEquals(1, media.getChildCount());
        // Set as content only after prepare, so the impression can be recorded only once the bound
        // views are on screen.
        activity.setContentView(root);
        idleUntil(() -> calls.contains("impressed"));
        install.performClick();

        assertEquals(java.util.Arrays.asList("impressed", "clicked"), calls);
        // The ad keeps its own impression and click flags apart from the listener calls.
        assertTrue(ad.isRecordedImpression() && ad.isRecordedClicked());
        idleUntil(() -> events.ids.contains(IMPRESSION) && events.ids.contains(CLICK));
        // Impression and click are also tracked by requests to the ad server, polled until both
        // paths appear.
        idleUntil(() -> server.getRequests().contains("/track/native-imp")
                && server.getRequests().contains("/track/native-click"));
    }

    @Test
    public void bannerLoadsIntoItsSlotAndTracksImpressionAndClick() throws Exception {
        NativeAd ad = load(new NativeAdLoader.Builder(app, "unit-banner", "pos_api_banner").build(), calls);
        assertNotNull(calls.toString(), ad);
        assertTrue(ad.isBanner());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        slot.setId(View.generateViewId());
        ad.setNativeEventListener(new Events(calls));
        ad.prepare(new NativeViewBinder.Builder(slot).adChoiceViewGroupId(slot.getId()).build());
        // prepare places the banner as the first child of the slot's first child.
        View banner = ((android.view.ViewGroup) slot.getChildAt(0)).getChildAt(0);
        assertEquals("Castle Rush: play free", ((TextView) banner).getText().toString());
        activity.setContentView(slot);
        // The impression tracker looks at the slot every 250 ms.
        idleUntil(() -> {
            advance(250);
            return calls.contains("impressed");
        });
        banner.performClick();

        assertEquals(java.util.Arrays.asList("impressed", "clicked"), calls);
        idleUntil(() -> events.ids.contains(IMPRESSION) && events.ids.contains(CLICK));
    }

    @Test
    public void interstitialWrapperLoadsAndShowsInItsActivity() throws Exception {
        // The wrapper's screen shows the same unit data as the native test: the title Castle Rush
        // and an Install button.
        InterstitialWrapperAd ad = new InterstitialWrapperAd.Builder(app, "unit-inter", "pos_api_inter")
                .withInterstitialOptions(new InterstitialWrapperAdOptions.Builder().build()).build();
        assertSame(ad, load(ad, calls));
        assertTrue(ad.isAdLoaded());
        assertEquals("AdmobNative", ad.getSampleClassName());

        ad.setEventListener(new Events(calls));
        ad.show();
        // The wrapper starts its screen from the application context, so the intent is read from
        // the application's shadow.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<InterstitialAdActivity> screen =
                Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
        assertEquals("Castle Rush", ((TextView) screen.get().findViewById(R.id.textview_title)).getText().toString());
        final Button install = (Button) screen.get().findViewById(R.id.button_install);
        assertEquals("Install", install.getText().toString());
        // The button takes its colours from the main image's palette: light text on the blue.
        idleUntil(() -> install.getCurrentTextColor() == 0xB3FFFFFF);
        idleUntil(() -> calls.contains("impressed"));
        // The close button must finish the activity; destroying it afterwards produces the closed
        // callback.
        screen.get().findViewById(R.id.button_close).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        assertEquals(java.util.Arrays.asList("impressed", "closed"), calls);
        // The wrapper must never grant a reward.
        assertFalse(calls.contains("rewarded"));
    }

    @Test
    public void personalizedAdChoiceIsSavedAndAnnounced() {
        // Trace: both listeners hear true; the first removes itself during the call and next is
        // removed after it. The later false and true then reach no one, and the saved true
        // survives destroy and init.
        final List<Boolean> announced = new ArrayList<>();
        StarkConsentSupport.init(app);
        StarkConsentSupport.IPersonalizedAdChangedListener listener = new StarkConsentSupport.IPersonalizedAdChangedListener() {
            @Override
            public void updatePersonalizedAdStatus(boolean isAdEnable) {
                announced.add(isAdEnable);
                // a listener may leave from inside its own call; the next one still hears it
                StarkConsentSupport.unRegisterPersonalizedAdReceiver(this);
            }
        };
        final List<Boolean> heardByTheNext = new ArrayList<>();
        StarkConsentSupport.IPersonalizedAdChangedListener next = heardByTheNext::add;
        StarkConsentSupport.registerPersonalizedAdReceiver(listener);
        StarkConsentSupport.registerPersonalizedAdReceiver(next);
        StarkConsentSupport.setPersonalizedAdEnable(app, true);
        StarkConsentSupport.unRegisterPersonalizedAdReceiver(next);
        StarkConsentSupport.setPersonalizedAdEnable(app, false);
        StarkConsentSupport.setPersonalizedAdEnable(app, true);

        StarkConsentSupport.destroy();
        StarkConsentSupport.init(app);
        assertTrue(StarkConsentSupport.isPersonalizedAdEnable());
        assertEquals(java.util.Arrays.asList(true), announced);
        assertEquals(java.util.Arrays.asList(true), heardByTheNext);
        // Leaves the stored choice at false when the test ends.
        StarkConsentSupport.setPersonalizedAdEnable(app, false);
    }

    @Test
    public void hostCanRefuseASourceForAPosition() throws Exception {
        final List<String> asked = new ArrayList<>();
        // The listener is kept once per process; the game API's allow-all one stands aside here.
        java.lang.reflect.Field kept = StarkControl.class.getDeclaredField("mIAllowLoaderAdListener");
        kept.setAccessible(true);
        Object gameListener = kept.get(null);
        // Clearing the kept listener lets the builder call below install this test's listener in
        // its place.
        kept.set(null, null);
        try {
            // build is never called, so the test relies on withAllowLoaderAdListener alone to
            // install the listener.
            new StarkConfiguration.Builder().withAllowLoaderAdListener(new IAllowLoaderAdListener() {
                @Override
                public boolean isAllowLoaderAd(String adPosition, String adSource, StarkAdType adType) {
                    asked.add(adPosition + " " + adSource + " " + adType);
                    // Only pos_api_gated is refused; every other position is allowed.
                    return !"pos_api_gated".equals(adPosition);
                }
            });
            NativeAdLoader loader = new NativeAdLoader.Builder(app, "unit-gated", "pos_api_gated").build();
            loader.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    calls.add("loaded");
                }

                @Override
                public void onAdFail(AdErrorCode adErrorCode) {
                    calls.add("fail");
                }
            });
            loader.load();
            idleUntil(() -> !calls.isEmpty());
        } finally {
            // Restored in finally so later tests keep the game's listener even if this one fails.
            kept.set(null, gameListener);
        }
        assertEquals(java.util.Arrays.asList("fail"), calls);
        assertTrue(asked.contains("pos_api_gated ab TYPE_NATIVE"));
        // A refused source never loads, so no image is fetched.
        assertEquals(0, imageRequests.get());
    }

    @Test
    public void admobIsNotAskedAgainWithinItsLoadInterval() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StarkSDK.initActivity(activity, new String[]{REWARD_SOURCE});
        AdmobSourceHelper.setsAdmobSourceConfig(new AdmobSourceHelper.IAdmobSourceConfig() {
            @Override
            public long getLoadIntervalLimitTime() {
                // The interval is given in units the helper defines; the test needs only that the
                // next load falls inside it.
                return 60;
            }
        });
        try {
            // Records a load now, so the request below falls inside the interval.
            AdmobSourceHelper.setSourceLoadTime();
            load(new RewardVideoAd.Builder(app, "unit-reward", "pos_api_reward").build(), calls);
            // The app sees a plain no-fill while the reporter receives the more specific
            // interval-limit code.
            assertEquals(java.util.Arrays.asList("fail " + AdErrorCode.NETWORK_NO_FILL), calls);
            idleUntil(() -> events.fillResults.contains(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT.code));
        } finally {
            // Cleared in finally so later tests run without the interval config.
            AdmobSourceHelper.setsAdmobSourceConfig(null);
        }
    }
}
