/*
 * Robolectric tests that load reward and native ads through the SDK against a local StarkAdServer,
 * with LoopbackRewardNetWork deciding fill by placement name. They check the listener answers, the
 * events and bundles collected by StarkTestEnv.Reporter, and the request paths the server saw.
 * setUp starts a fresh server and reporter and zeroes the network's load counter; tearDown stops
 * the server. Loads answer only while the main looper runs, so tests drive it with idleUntil,
 * which polls in real time, or with advance, which moves the looper clock.
 */
package org.galvalor.stark.core;

import static org.galvalor.stark.core.StarkTestEnv.advance;
import static org.galvalor.stark.core.StarkTestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.core.network.CustomNetWorkFactory;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdListener;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeViewBinder;
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardAdOptions;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.server.StarkAdServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ad loading through the strategy stand-in, the serial and parallel workers and the caches, and
 * the ad events on their way to the host's reporter.
 */
@RunWith(RobolectricTestRunner.class)
public class StarkCoreTest {
    /**
     * Event ids the SDK passes to the reporter's logEvent. Tests fetch a bundle with
     * Reporter.first and compare positions in Reporter.ids to check order.
     */
    private static final int FILL = 67246709;
    private static final int UNIT = 67246965;
    private static final int STRATEGY = 84042869;
    private static final int IMPRESSION = 67246453;
    private static final int REWARD = 84040053;
    private static final int CLOSE = 84039541;

    private Application app;
    private StarkAdServer server;
    private StarkTestEnv.Reporter reporter;

    /**
     * Set by the listener that load() installs; idleUntilAnswered waits until either field is
     * non-null.
     */
    private RewardVideoAd loaded;
    private AdErrorCode failed;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StarkTestEnv.startServer(app);
        reporter = new StarkTestEnv.Reporter();
        StarkEventsReporter.init(reporter);
        LoopbackRewardNetWork.loads = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clears loaded and failed before setting the listener, so a previous answer cannot end the
     * wait at once. The unit id is "unit-" plus the position id. The ad is returned so a test can
     * call load() on it again.
     */
    private RewardVideoAd load(String positionId, RewardAdOptions options) throws Exception {
        RewardVideoAd ad = new RewardVideoAd.Builder(app, "unit-" + positionId, positionId)
                .withRewardOptions(options).build();
        loaded = null;
        failed = null;
        ad.setAdListener(new RewardAdListener() {
            @Override
            public void onAdLoaded(RewardVideoAd rewardVideoAd) {
                loaded = rewardVideoAd;
            }

            @Override
            public void onAdFail(AdErrorCode adErrorCode) {
                failed = adErrorCode;
            }
        });
        ad.load();
        return ad;
    }

    private void idleUntilAnswered() throws Exception {
        // idleUntil idles the main looper between checks and fails the test after ten seconds of
        // real time.
        idleUntil(() -> loaded != null || failed != null);
    }

    /**
     * Events can reach the reporter after the listener has answered, so tests wait for a specific
     * id before reading its bundle.
     */
    private void idleUntilReported(final int eventId) throws Exception {
        idleUntil(() -> reporter.ids.contains(eventId));
    }

    @Test
    public void rewardedAdEventsReachTheReporter() throws Exception {
        load("pos_event", new RewardAdOptions.Builder().build());
        idleUntilAnswered();
        assertNull(failed);
        assertEquals("fill-event", loaded.getPlacementId());

        final List<String> seen = new ArrayList<>();
        loaded.setRewardAdEventListener(new StarkTestEnv.Events(seen) {
            @Override
            public void onRewarded(RewardTerm rewardTerm) {
                seen.add("reward " + rewardTerm.getAmount());
            }
        });
        loaded.show();
        // This holds right after show() because the loopback ad fires its callbacks synchronously;
        // the amount 1 comes from the RewardTerm it builds.
        assertEquals("[impressed, reward 1, closed]", seen.toString());
        // The reporter may receive the close later than the listener does, so the event checks
        // below start only once it is there.
        idleUntilReported(CLOSE);

        // Success is expected to appear as result code "0" in the strategy, unit and fill events
        // alike.
        assertEquals("0", reporter.first(STRATEGY).getString("result_code_s"));
        assertEquals("0", reporter.first(UNIT).getString("result_code_s"));
        Bundle fill = reporter.first(FILL);
        assertEquals("0", fill.getString("result_code_s"));
        assertEquals(1, fill.getInt("fill_count_l"));
        assertEquals("fill-event", fill.getString("placement_id_s"));
        assertEquals("lb", fill.getString("source_id_s"));
        Bundle impression = reporter.first(IMPRESSION);
        // A shared session id ties this impression to the fill that served it.
        assertEquals(fill.getString("session_id_s"), impression.getString("session_id_s"));
        assertEquals("3", impression.getString("style_s"));
        // indexOf finds first occurrences, so this checks that the first impression comes before
        // the first reward, and that before the first close.
        assertTrue(reporter.ids.indexOf(IMPRESSION) < reporter.ids.indexOf(REWARD));
        assertTrue(reporter.ids.indexOf(REWARD) < reporter.ids.indexOf(CLOSE));
        String channel = reporter.channelEvents.toString();
        assertTrue(channel, channel.contains("\"ad_request\"") && channel.contains("\"ad_fill\"")
                && channel.contains("\"ad_impression\""));

        // The impression tracking request is awaited last because it can reach the server after
        // the events.
        idleUntil(() -> server.getRequests().contains("/track/imp"));
    }

    @Test
    public void positionWithNoFillReportsNoFill() throws Exception {
        load("pos_nofill", new RewardAdOptions.Builder().build());
        idleUntilAnswered();
        assertNull(loaded);
        assertEquals(AdErrorCode.NETWORK_NO_FILL, failed);
        // Two network loads behind one failure: the SDK is expected to try two placements, both
        // no-fill, before reporting the error.
        assertEquals(2, LoopbackRewardNetWork.loads);

        idleUntilReported(UNIT);
        assertEquals(AdErrorCode.NETWORK_NO_FILL.code, reporter.first(UNIT).getString("result_code_s"));
        Bundle fill = reporter.first(FILL);
        // A failed fill is reported with a count of 0 and the same no-fill code as the unit event.
        assertEquals(0, fill.getInt("fill_count_l"));
        assertEquals(AdErrorCode.NETWORK_NO_FILL.code, fill.getString("result_code_s"));
    }

    @Test
    public void positionTheServerGivesNoSourcesFailsWithTheStrategyError() throws Exception {
        load("pos_empty", new RewardAdOptions.Builder().build());
        idleUntilAnswered();
        assertNull(loaded);
        assertEquals(AdErrorCode.UPDATE_STRATEGY_FAIL, failed);
        // loads stays 0: the strategy failure ends the load before any network request.
        assertEquals(0, LoopbackRewardNetWork.loads);
    }

    @Test
    public void serialLoaderTriesTheNextGroupWhenOneFails() throws Exception {
        load("pos_serial", new RewardAdOptions.Builder().build());
        idleUntilAnswered();
        assertNull(failed);
        assertEquals("fill-b", loaded.getPlacementId());
        // "fill-b" is delivered after two loads: the first group's load failed and the next
        // group's filled.
        assertEquals(2, LoopbackRewardNetWork.loads);
    }

    @Test
    public void parallelGroupWaitsForTheHigherWeight() throws Exception {
        // A 5000 ms best waiting time gives the parallel group time to wait for its late,
        // higher-weight source.
        load("pos_parallel", new RewardAdOptions.Builder().setBestWaitingTime(5000).build());
        // Both sources have been asked once loads reaches 2. advance(100) then runs the immediate
        // fill but not the late one, which needs LATE_MS.
        idleUntil(() -> LoopbackRewardNetWork.loads == 2);
        advance(100);
        // The lower weight has filled, the higher one is still out: nothing is delivered yet.
        assertNull(loaded);
        assertNull(failed);

        // Moving the clock LATE_MS lets the late placement answer, and the test expects it to win
        // on weight.
        advance(LoopbackRewardNetWork.LATE_MS);
        idleUntilAnswered();
        assertEquals("late-high", loaded.getPlacementId());
    }

    @Test
    public void lateFillAfterTheWaitIsCachedForTheNextLoad() throws Exception {
        // The 500 ms wait is shorter than LATE_MS, so the only source is still out when the wait
        // ends and the load fails with no fill.
        RewardAdOptions options = new RewardAdOptions.Builder().setBestWaitingTime(500).build();
        RewardVideoAd ad = load("pos_cache", options);
        idleUntil(() -> LoopbackRewardNetWork.loads == 1);
        advance(500);
        idleUntilAnswered();
        assertEquals(AdErrorCode.NETWORK_NO_FILL, failed);

        // The late fill now arrives after the failed load and is expected to be kept for the next
        // request.
        advance(LoopbackRewardNetWork.LATE_MS);
        // Cleared by hand because ad.load() is called directly rather than through load(); the old
        // failure would otherwise end idleUntilAnswered at once.
        failed = null;
        ad.load();
        idleUntilAnswered();
        assertEquals("late-cache", loaded.getPlacementId());
        // loads still at 1 shows the second load was served from the kept fill, without a new
        // network request.
        assertEquals(1, LoopbackRewardNetWork.loads);
    }

    @Test
    public void defaultStrategyServesWhenTheServerHasNone() throws Exception {
        // Initialised here because the default strategy names the network by its parse tag "lbr",
        // as in "lbr:fill-default".
        CustomNetWorkFactory.getNetWork(LoopbackRewardNetWork.class.getName()).init(app);
        load("pos_unknown", new RewardAdOptions.Builder().setDefaultStrategy("lbr:fill-default").build());
        idleUntilAnswered();
        assertNull(failed);
        assertEquals("fill-default", loaded.getPlacementId());

        idleUntilReported(STRATEGY);
        Bundle strategy = reporter.first(STRATEGY);
        assertEquals("0", strategy.getString("result_code_s"));
        // The strategy event reports success overall, while its config result carries SERVER_ERROR
        // for the position the server does not know.
        assertEquals(AdErrorCode.SERVER_ERROR.code, strategy.getString("config_result_code_s"));
    }

    @Test
    public void ownOfferServerServesANativeAdAndCountsItsImpressionOnce() throws Exception {
        // The loaded ad must be the group's valid offer, not the expired one.
        NativeAd ad = loadOfferAd();
        // The expired offer of the group is passed over.
        assertEquals("Puzzle Quest", ad.getTitle());
        assertEquals("Play", ad.getCallToAction());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(View.generateViewId());
        title.setText(ad.getTitle());
        root.addView(title, new LinearLayout.LayoutParams(200, 60));
        activity.setContentView(root);
        ad.prepare(new NativeViewBinder.Builder(root).titleId(title.getId()).build());
        // Waits for both the impression event and the tracking request. It then moves the clock
        // another 1000 ms and checks the count is still 1, so further visibility checks do not
        // count the impression again.
        idleUntil(() -> impressionReports() == 1 && server.getRequests().contains("/track/offer-imp"));
        advance(1000);
        assertEquals(1, impressionReports());
        assertTrue(ad.isRecordedImpression());
    }

    @Test
    public void offerAdPreparedWithoutAMainViewDoesNotCrash() throws Exception {
        // Only checks that prepare returns without throwing when the binder has no main view.
        loadOfferAd().prepare(new NativeViewBinder.Builder(null).build());
    }

    /** The offer ad of position pos_offer, loaded from the own offer server. */
    private NativeAd loadOfferAd() throws Exception {
        // A one-element array lets the anonymous listener hand the ad back; a failure goes to the
        // shared failed field, which is asserted null after the wait.
        final NativeAd[] ad = new NativeAd[1];
        NativeAdLoader loader = new NativeAdLoader.Builder(app, "unit-offer", "pos_offer").build();
        loader.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                ad[0] = nativeAd;
            }

            @Override
            public void onAdFail(AdErrorCode adErrorCode) {
                failed = adErrorCode;
            }
        });
        loader.load();
        idleUntil(() -> ad[0] != null || failed != null);
        assertNull(failed);
        return ad[0];
    }

    private int impressionReports() {
        int count = 0;
        for (String request : server.getRequests()) {
            // Only impression events for offer-1 are counted: the prefix and the ad id must both
            // match.
            if (request.startsWith("/offer?event=impression") && request.contains("ad_id=offer-1")) {
                count++;
            }
        }
        return count;
    }
}
