package org.galvalor.stark;

import static org.galvalor.stark.core.StarkTestEnv.advance;
import static org.galvalor.stark.core.StarkTestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.facebook.opt.FCROptConfig;
import org.galvalor.stark.facebook.opt.FROpt;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.game.ads.config.StarkUrlConfigProp;
import org.galvalor.stark.game.adapter.StarkSdkInit;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdLisener;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdListener;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeEventListener;
import org.galvalor.stark.openapi.NativeViewBinder;
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardTerm;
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

import unnamed.EventLogTarget;

/**
 * The Audience Network, AppLovin, Chartboost and Unity adapters through the public API after the
 * app has started, each network on its SDK stand-in serving the placements of its file in the
 * app's files dir, and the ad service stand-in naming the adapter for each position.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkAdaptersTest {
    private static final int FILL = 67246709;
    private static final String[] NETWORK_FILES = {"com/facebook/ads/internal/fan_placements.properties",
            "com/applovin/internal/applovin_zones.properties", "com/chartboost/sdk/chartboost_locations.properties",
            "com/unity3d/ads/unity_ads_placements.properties"};

    private Application app;
    private StarkAdServer server;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> fillResults = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> advertisers = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StarkGlobalParameter.sContext = app;
        StarkGlobalParameter.setStarkApplication(app);
        // The game API starts the SDK this way under the Stark mediation.
        StarkSdkInit.checkInit(app);
        server = new StarkAdServer(Files.readString(Path.of("stubs/org/galvalor/stark/server/stark_api_service.json")));
        write(StarkUrlConfigProp.PROP_FILE, "stark.strategy.url=" + server.getStrategyUrl() + "\n");
        StarkUrlConfigProp.reload(app);
        for (String file : NETWORK_FILES) {
            write(Path.of(file).getFileName().toString(), Files.readString(Path.of("stubs", file)));
        }
        final StarkEventsReporter.IEventsReporter appReporter = StarkEventsReporter.getReporter();
        StarkEventsReporter.init(new StarkEventsReporter.IEventsReporter() {
            @Override
            public void LogEventSimplifyLogger(EventLogTarget target, String message) {
                appReporter.LogEventSimplifyLogger(target, message);
            }

            @Override
            public void logEvent(Context context, int eventId, Bundle data) {
                if (eventId == FILL) {
                    fillResults.add(data.getString("result_code_s"));
                    advertisers.add(data.getString("advertiser_s"));
                }
                appReporter.logEvent(context, eventId, data);
            }

            @Override
            public void logEventThenFlush(Context context, int eventId, Bundle data) {
                appReporter.logEventThenFlush(context, eventId, data);
            }
        });
        // The host's main activity, as the game layer hands it to the SDK.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StarkSDK.initActivity(activity, StarkSDK.getStarkConfiguration().getToInitSourceList().toArray(new String[0]));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void facebookServesInterstitialRewardedNativeAndBanner() throws Exception {
        assertEquals(Arrays.asList("impressed", "clicked", "closed"), interstitial("pos_fb_inter"));
        assertEquals(Arrays.asList("impressed", "rewarded", "closed"), rewarded("pos_fb_reward", 15000));
        assertEquals(Arrays.asList("impressed", "clicked"), nativeAd("pos_fb_native", false));
        // The native fill is reported with what the Audience Network analyzer read from the ad.
        idleUntil(() -> advertisers.contains("Siege Games"));
        assertEquals(Arrays.asList("impressed", "clicked"), nativeAd("pos_fb_banner", true));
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
        assertEquals(Arrays.asList("impressed", "clicked"), nativeAd("pos_fb_banner", true));
        assertEquals(Arrays.asList("impressed", "clicked"), nativeAd("pos_fb_banner", true));
    }

    @Test
    public void facebookIsNotAskedAgainWithinItsLoadInterval() throws Exception {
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
            FbSourceHelper.setsFbSourceConfig(null);
        }
    }

    @Test
    public void facebookFullScreenAdHoldsBackForTheConfiguredTime() throws Exception {
        FROpt.register(app); // as StarkSdkInit does for the process's one Application
        write(FCROptConfig.REMOTE_CONFIG_NAME, "fr.opt.e=1\nfr.opt.ms=2000\n");
        FCROptConfig.reload(app);
        try {
            InterstitialWrapperAd ad = loadInterstitial("pos_fb_inter");
            ad.show();
            ActivityController<?> screen = fullScreen();
            screen.get().onBackPressed();
            assertFalse(screen.get().isFinishing());
            // The hold is timed by the wall clock; the Back it held is pressed again on the looper.
            Thread.sleep(2000);
            advance(2000);
            assertTrue(screen.get().isFinishing());
        } finally {
            app.getFileStreamPath(FCROptConfig.REMOTE_CONFIG_NAME).delete();
            FCROptConfig.reload(app);
        }
    }

    @Test
    public void facebookNativeTakesNoClickForTheConfiguredTimeAfterItIsShown() throws Exception {
        write(FCROptConfig.REMOTE_CONFIG_NAME, "unit-pos_fb_native_FC_D_MS=5000\n");
        FCROptConfig.reload(app);
        try {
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
        ad.setEventListener(new InterstitialWrapperEventListener() {
            @Override
            public void onRewarded(RewardTerm rewardTerm) {
                calls.add("rewarded");
            }

            @Override
            public void onAdImpressed() {
                calls.add("impressed");
            }

            @Override
            public void onAdClicked() {
                calls.add("clicked");
            }

            @Override
            public void onAdClosed() {
                calls.add("closed");
            }
        });
        ad.show();
        ActivityController<?> screen = fullScreen();
        ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        screen.pause().stop().destroy();
        return takeCalls();
    }

    private InterstitialWrapperAd loadInterstitial(String position) throws Exception {
        final InterstitialWrapperAd[] loaded = new InterstitialWrapperAd[1];
        InterstitialWrapperAd ad = new InterstitialWrapperAd.Builder(app, "unit-" + position, position).build();
        ad.setAdListener(new InterstitialWrapperAdLisener() {
            @Override
            public void onAdLoaded(InterstitialWrapperAd interstitialWrapperAd) {
                loaded[0] = interstitialWrapperAd;
            }

            @Override
            public void onAdFail(AdErrorCode adErrorCode) {
                calls.add("fail " + adErrorCode);
            }
        });
        ad.load();
        idleUntil(() -> loaded[0] != null || !calls.isEmpty());
        assertNotNull(calls.toString(), loaded[0]);
        return ad;
    }

    /**
     * Loads a rewarded video, shows it, lets it play for the given time and closes it; returns
     * its events.
     */
    private List<String> rewarded(String position, long watchMillis) throws Exception {
        final RewardVideoAd[] loaded = new RewardVideoAd[1];
        RewardVideoAd ad = new RewardVideoAd.Builder(app, "unit-" + position, position).build();
        ad.setAdListener(new RewardAdListener() {
            @Override
            public void onAdLoaded(RewardVideoAd rewardVideoAd) {
                loaded[0] = rewardVideoAd;
            }

            @Override
            public void onAdFail(AdErrorCode adErrorCode) {
                calls.add("fail " + adErrorCode);
            }
        });
        ad.load();
        idleUntil(() -> loaded[0] != null || !calls.isEmpty());
        assertNotNull(calls.toString(), loaded[0]);
        ad.setRewardAdEventListener(new RewardVideoEventListener() {
            @Override
            public void onRewarded(RewardTerm rewardTerm) {
                calls.add("rewarded");
            }

            @Override
            public void onAdImpressed() {
                calls.add("impressed");
            }

            @Override
            public void onAdClicked() {
                calls.add("clicked");
            }

            @Override
            public void onAdClosed() {
                calls.add("closed");
            }
        });
        ad.show();
        ActivityController<?> screen = fullScreen();
        advance(watchMillis);
        screen.pause().stop().destroy();
        return takeCalls();
    }

    /**
     * Loads a native ad or banner, binds it into a layout on screen and clicks it; returns its
     * events.
     */
    private List<String> nativeAd(String position, boolean banner) throws Exception {
        final NativeAd[] loaded = new NativeAd[1];
        NativeAdLoader loader = new NativeAdLoader.Builder(app, "unit-" + position, position).build();
        loader.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                loaded[0] = nativeAd;
            }

            @Override
            public void onAdFail(AdErrorCode adErrorCode) {
                calls.add("fail " + adErrorCode);
            }
        });
        loader.load();
        idleUntil(() -> loaded[0] != null || !calls.isEmpty());
        NativeAd ad = loaded[0];
        assertNotNull(calls.toString(), ad);
        assertEquals(banner, ad.isBanner());
        ad.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdClicked() {
                calls.add("clicked");
            }

            @Override
            public void onAdImpressed() {
                calls.add("impressed");
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        LinearLayout content = new LinearLayout(activity);
        root.addView(content);
        TextView title = view(content, new TextView(activity));
        Button install = view(content, new Button(activity));
        FrameLayout adChoice = view(content, new FrameLayout(activity));
        View clicked;
        if (banner) {
            ad.prepare(new NativeViewBinder.Builder(root).adChoiceViewGroupId(adChoice.getId()).build());
            clicked = ((ViewGroup) adChoice.getChildAt(0)).getChildAt(0);
        } else {
            ad.prepare(new NativeViewBinder.Builder(root).titleId(title.getId()).callToActionId(install.getId())
                    .adChoiceViewGroupId(adChoice.getId()).build());
            assertTrue(ad.getTitle().length() < ad.getText().length());
            title.setText(ad.getTitle());
            clicked = install;
        }
        activity.setContentView(root);
        idleUntil(() -> {
            advance(250);
            return calls.contains("impressed");
        });
        // A tap where the user sees the clicked view; what lies on top there takes it.
        int[] at = new int[2];
        clicked.getLocationInWindow(at);
        float x = at[0] + clicked.getWidth() / 2f;
        float y = at[1] + clicked.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return takeCalls();
    }

    private void assertLoadFails(String position, AdErrorCode code) throws Exception {
        fillResults.clear();
        RewardVideoAd reward = new RewardVideoAd.Builder(app, "unit-" + position, position).build();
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
        assertEquals(Arrays.asList("fail"), takeCalls());
        idleUntil(() -> fillResults.contains(code.code));
    }

    /**
     * The network's full-screen activity that the show started, taken to resumed.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<?> fullScreen() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertNotNull(shown);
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

    private static <T extends View> T view(LinearLayout parent, T child) {
        child.setId(View.generateViewId());
        parent.addView(child);
        return child;
    }

    private void write(String fileName, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(app.getFileStreamPath(fileName));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
