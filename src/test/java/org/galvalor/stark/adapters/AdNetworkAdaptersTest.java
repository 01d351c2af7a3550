/*
 * Exercises a second set of ad network adapters through the public ad classes against the local ad
 * server, with one shared ad_placements.properties copied into the app's files dir. The SDK starts
 * only once per JVM. setUp therefore resumes it with a new activity and initialises each
 * configured network again on this test's Application before idling the main looper. Helpers load
 * an ad, attach an Events listener that appends event names to the shared calls list, and return
 * null when the load failed; showAndClose and clickBanner then drive the ad, and takeCalls drains
 * the list. Failed loads are checked through the fill codes the Watcher collects. One test checks
 * the imported UnzipUtility on zips that the test builds itself.
 */
package org.galvalor.stark.adapters;

import static java.util.Arrays.asList;
import static org.galvalor.stark.core.StarkTestEnv.advance;
import static org.galvalor.stark.core.StarkTestEnv.idleUntil;
import static org.galvalor.stark.core.StarkTestEnv.load;
import static org.galvalor.stark.core.StarkTestEnv.startApi;
import static org.galvalor.stark.core.StarkTestEnv.stub;
import static org.galvalor.stark.core.StarkTestEnv.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vungle.warren.utility.UnzipUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkTestEnv;
import org.galvalor.stark.core.StarkTestEnv.Events;
import org.galvalor.stark.core.StarkTestEnv.Watcher;
import org.galvalor.stark.core.network.CustomNetWorkFactory;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdOptions;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeViewBinder;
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

/**
 * The StartApp, AdColony, Vungle, Tapjoy, InMobi, Smaato, display.io and YouAPPi adapters through
 * the public API, the ad service stand-in naming them for positions (stark_api_service.json) and
 * their SDK stand-ins serving ad_placements.properties: each format loads, shows and reports its
 * events; a failed load reports the network's error code in its fill event.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkAdaptersTest {
    private Application app;
    private StarkAdServer server;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private Watcher events;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startApi(app);
        // Every network in this file reads its placements from this one file, copied from the test
        // resources.
        write(app, "ad_placements.properties", stub("adnetwork/ad_placements.properties"));
        events = Watcher.watch();
        // The SDK is given a resumed activity before the networks start.
        StarkSDK.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        // The SDK starts once per test JVM, with the first test's Application: the networks start
        // again with this one, as the app's start starts them.
        for (String source : StarkSDK.getStarkConfiguration().getToInitSourceList()) {
            BaseCustomNetWork netWork = CustomNetWorkFactory.getNetWork(source);
            // Sources that have no adapter give null here and are skipped.
            if (netWork != null) {
                netWork.init(app);
            }
        }
        // Runs work that the network inits posted to the main looper, so that they are ready
        // before the first load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startAppServesInterstitialRewardedNativeAndBanner() throws Exception {
        showAndClose(interstitial("pos_sa_inter"), true, 0);
        assertEquals(asList("impressed", "clicked", "closed"), takeCalls());
        // A rewarded video that plays for 10000 before closing earns the reward in every run in
        // this file; the one run at 4000 does not.
        showAndClose(reward("pos_sa_reward"), false, 10000);
        assertEquals(asList("impressed", "rewarded", "closed"), takeCalls());

        NativeAd nativeAd = nativeAd("pos_sa_native");
        assertEquals("Tower Siege", nativeAd.getTitle());
        assertEquals("Hold the wall", nativeAd.getText());
        clickBanner(nativeAd("pos_sa_banner"));
        // calls was drained by the last takeCalls and the native ad is never bound or tapped, so
        // the banner's click is the only event since then.
        assertEquals(asList("clicked"), calls);
    }

    @Test
    public void adColonyServesInterstitialAndRewardedAndReportsNoFill() throws Exception {
        showAndClose(interstitial("pos_ac_inter"), true, 0);
        // The second show closes without a tap, so only impressed and closed follow the first
        // three events.
        showAndClose(interstitial("pos_ac_inter"), false, 0);
        assertEquals(asList("impressed", "clicked", "closed", "impressed", "closed"), takeCalls());
        showAndClose(reward("pos_ac_reward"), false, 10000);
        assertEquals(asList("impressed", "rewarded", "closed"), takeCalls());

        // interstitial returns null when the load fails; the network's no-fill code must then
        // reach the Watcher.
        assertNull(interstitial("pos_ac_fail"));
        idleUntil(() -> events.fillResults.contains(AdErrorCode.NETWORK_NO_FILL.code));
    }

    @Test
    public void vungleServesInterstitialAndRewardedAndReportsNoFill() throws Exception {
        showAndClose(interstitial("pos_vun_inter"), true, 0);
        showAndClose(interstitial("pos_vun_inter"), false, 0);
        assertEquals(asList("impressed", "clicked", "closed", "impressed", "closed"), takeCalls());
        showAndClose(reward("pos_vun_reward"), false, 4000);
        // 4000 of play closes before the reward is granted, and 10000 closes after it, so only the
        // second show adds rewarded.
        showAndClose(reward("pos_vun_reward"), false, 10000);
        assertEquals(asList("impressed", "closed", "impressed", "rewarded", "closed"), takeCalls());

        assertNull(reward("pos_vun_fail"));
        idleUntil(() -> events.fillResults.contains(AdErrorCode.NETWORK_NO_FILL.code));
    }

    @Test
    public void tapjoyServesInterstitialAndRewardedAndReportsNoFill() throws Exception {
        // Neither show is tapped, so each adds only impressed and closed.
        showAndClose(interstitial("pos_tj_inter"), false, 0);
        showAndClose(interstitial("pos_tj_inter"), false, 0);
        assertEquals(asList("impressed", "closed", "impressed", "closed"), takeCalls());
        showAndClose(reward("pos_tj_reward"), false, 10000);
        assertEquals(asList("impressed", "rewarded", "closed"), takeCalls());

        assertNull(reward("pos_tj_fail"));
        idleUntil(() -> events.fillResults.contains(AdErrorCode.NETWORK_NO_FILL.code));
    }

    @Test
    public void inMobiServesInterstitialAndBannerAndReportsAnInvalidRequest() throws Exception {
        showAndClose(interstitial("pos_inm_inter"), true, 0);
        assertEquals(asList("impressed", "clicked", "closed"), takeCalls());
        clickBanner(nativeAd("pos_inm_banner"));
        // the impression tracker looks at the slot every 250 ms
        idleUntil(() -> {
            advance(250);
            return calls.contains("impressed");
        });
        // The click comes first because clickBanner taps at once, while the impression only
        // arrives once the tracker sees the slot.
        assertEquals(asList("clicked", "impressed"), takeCalls());
        // the game binds its banner slot before it puts the slot in a layout
        FrameLayout slot = new FrameLayout(app);
        slot.setId(View.generateViewId());
        nativeAd("pos_inm_banner").prepare(new NativeViewBinder.Builder(slot).adChoiceViewGroupId(slot.getId()).build());
        // Binding into a slot that is not in any layout still places exactly one child view in it.
        assertEquals(1, slot.getChildCount());

        // a banner placement asked for an interstitial
        assertNull(interstitial("pos_inm_fail"));
        idleUntil(() -> events.fillResults.contains(AdErrorCode.NETWORK_INVALID_PARAMETER.code));
    }

    @Test
    public void smaatoServesInterstitialAndBannerAndReportsAnUnknownAdspace() throws Exception {
        showAndClose(interstitial("pos_sm_inter"), true, 0);
        assertEquals(asList("impressed", "clicked", "closed"), takeCalls());
        NativeAd banner = nativeAd("pos_sm_banner");
        clickBanner(banner);
        assertEquals(asList("clicked"), takeCalls());
        // The shown banner is destroyed before the failing banner request is made.
        banner.destroy();

        // an interstitial adspace asked for a banner
        assertNull(nativeAd("pos_sm_fail"));
        // The adspace mismatch is reported as NO_APPKEY rather than as no fill.
        idleUntil(() -> events.fillResults.contains(AdErrorCode.NO_APPKEY.code));
    }

    @Test
    public void displayIoServesInterstitialAndReportsNoFill() throws Exception {
        showAndClose(interstitial("pos_dp_inter"), true, 0);
        assertEquals(asList("impressed", "clicked", "closed"), takeCalls());

        assertNull(interstitial("pos_dp_fail"));
        idleUntil(() -> events.fillResults.contains(AdErrorCode.NETWORK_NO_FILL.code));
    }

    @Test
    public void youAppiServesInterstitialAndReportsNoFill() throws Exception {
        // The ad stays up for 5000 before it closes. This adapter reports the click before the
        // impression.
        showAndClose(interstitial("pos_ya_inter"), true, 5000);
        assertEquals(asList("clicked", "impressed", "closed"), takeCalls());

        assertNull(interstitial("pos_ya_fail"));
        idleUntil(() -> events.fillResults.contains(AdErrorCode.NETWORK_NO_FILL.code));
    }

    @Test
    public void adColonyRewardStillArrivesAfterAnOlderRewardAdIsDestroyed() throws Exception {
        RewardVideoAd older = reward("pos_ac_reward");
        assertNotNull(older);
        RewardVideoAd newer = new RewardVideoAd.Builder(app, "unit-pos_ac_reward", "pos_ac_reward").build();
        assertNotNull(load(newer, calls));
        // older still holds a listener when it is destroyed. newer, loaded at the same position,
        // must still get its reward afterwards.
        older.destroy();
        newer.setRewardAdEventListener(new Events(calls));
        // Discards whatever the two loads and the destroy recorded, so only the show's events are
        // compared.
        takeCalls();
        showAndClose(newer, false, 10000);
        assertEquals(asList("impressed", "rewarded", "closed"), takeCalls());
    }

    @Test
    public void vungleUnzipUtilityUnpacksAndRefusesEntriesLeavingTheTarget() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile();
        // Each zip holds one entry whose content is its own name, so the unpacked file's text
        // shows which entry produced it.
        File zip = zip(dir, "ok.zip", "assets/index.html");
        UnzipUtility.unzip(zip.getPath(), new File(dir, "out").getPath());
        assertEquals("assets/index.html", new String(Files.readAllBytes(new File(dir, "out/assets/index.html").toPath()),
                StandardCharsets.UTF_8));

        File evil = zip(dir, "evil.zip", "../escaped.txt");
        try {
            // An entry named ../escaped.txt would resolve from out2 to dir/escaped.txt, outside
            // the target. unzip must throw IOException and leave nothing there.
            UnzipUtility.unzip(evil.getPath(), new File(dir, "out2").getPath());
            // Reached only if unzip returned normally with that entry.
            throw new AssertionError("an entry outside the target was unpacked");
        } catch (java.io.IOException expected) {
            assertFalse(new File(dir, "escaped.txt").exists());
        }
    }

    private InterstitialWrapperAd interstitial(String position) throws Exception {
        InterstitialWrapperAd ad = new InterstitialWrapperAd.Builder(app, "unit-" + position, position)
                .withInterstitialOptions(new InterstitialWrapperAdOptions.Builder().build()).build();
        // The listener is attached even when load returned null; callers check the returned value.
        InterstitialWrapperAd loaded = load(ad, calls);
        ad.setEventListener(new Events(calls));
        return loaded;
    }

    private RewardVideoAd reward(String position) throws Exception {
        RewardVideoAd ad = new RewardVideoAd.Builder(app, "unit-" + position, position).build();
        RewardVideoAd loaded = load(ad, calls);
        ad.setRewardAdEventListener(new Events(calls));
        return loaded;
    }

    private NativeAd nativeAd(String position) throws Exception {
        NativeAd loaded = load(new NativeAdLoader.Builder(app, "unit-" + position, position).build(), calls);
        if (loaded != null) {
            loaded.setNativeEventListener(new Events(calls));
        }
        return loaded;
    }

    /**
     * Shows a full-screen ad (interstitial wrapper or rewarded video) that loaded, taps it if asked,
     * keeps it up for the given time and closes it.
     */
    private void showAndClose(Object ad, boolean click, long millis) throws Exception {
        // Fails with the recorded events in its message when the ad did not load.
        assertNotNull(calls.toString(), ad);
        StarkTestEnv.showAndClose(ad, click, millis);
    }

    /**
     * Puts a banner into its slot and taps it.
     */
    private void clickBanner(NativeAd banner) throws Exception {
        assertNotNull(calls.toString(), banner);
        assertTrue(banner.isBanner());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout slot = new FrameLayout(activity);
        slot.setId(View.generateViewId());
        root.addView(slot);
        activity.setContentView(root);
        // The banner is bound into the slot after the slot is on screen, unlike the detached slot
        // in the InMobi test.
        banner.prepare(new NativeViewBinder.Builder(slot).adChoiceViewGroupId(slot.getId()).build());
        // The banner wraps its creative in a container that it adds to the slot, so the creative
        // is one level down and must be a TextView.
        View creative = (View) ((ViewGroup) slot.getChildAt(0)).getChildAt(0);
        assertTrue(creative instanceof TextView);
        // performClick calls the click listener directly, with no touch dispatch and no hit test
        // on the layout.
        creative.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> takeCalls() {
        synchronized (calls) {
            List<String> taken = new ArrayList<>(calls);
            calls.clear();
            return taken;
        }
    }

    private File zip(File dir, String name, String entry) throws Exception {
        File zip = new File(dir, name);
        // Closing the stream at the end of the try writes the zip's central directory, so the file
        // is complete before unzip reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(entry.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }

}
