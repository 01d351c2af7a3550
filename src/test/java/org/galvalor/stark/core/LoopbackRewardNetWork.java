/*
 * A reward ad network for tests: loadAd counts each call in the static loads field and hands the
 * request to a LoopbackRewardAd. That ad's onStarkAdLoad posts its answer to the main looper,
 * which calls succeed or fail from the base ad class. A load therefore answers only once a test
 * runs the looper. Because loads is static, it counts over every instance, and a test has to zero
 * it before asserting on it.
 */
package org.galvalor.stark.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * Test network for the core tests: its placement ("ad_pid") decides the outcome, "fill..." fills
 * at once, "late..." fills after LATE_MS, anything else answers no fill. show() plays the whole
 * video: impression, reward, close.
 */
public class LoopbackRewardNetWork extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {
    public static final long LATE_MS = 2000;
    /**
     * Static and shared by all instances. StarkCoreTest zeroes it in setUp and asserts on it, for
     * example 2 when a serial position's first group fails and the next one fills.
     */
    public static int loads;

    @Override
    public void loadAd(Context context, RewardRequestParameter parameter, CustomEventRewardListener listener) {
        loads++;
        new LoopbackRewardAd(context, parameter, listener).load();
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public String getSourceTag() {
        return "lb";
    }

    @Override
    public String getSourceParseTag() {
        return "lbr";
    }

    @Override
    public void destroy() {
    }

    static class LoopbackRewardAd extends BaseStaticRewardAd<String> {
        private boolean loaded;

        LoopbackRewardAd(Context context, RewardRequestParameter parameter, CustomEventRewardListener listener) {
            super(context, parameter, listener);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void onStarkAdLoad() {
            // Copied into a final local so the anonymous Runnable can capture it; the prefix
            // checks run later, on the main looper.
            final String placement = mPlacementId;
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable answer = new Runnable() {
                @Override
                public void run() {
                    // Both prefixes fill with the placement as content; any other placement fails
                    // with NETWORK_NO_FILL.
                    if (placement.startsWith("fill") || placement.startsWith("late")) {
                        succeed(placement);
                    } else {
                        fail(AdErrorCode.NETWORK_NO_FILL);
                    }
                }
            };
            // Even a delay of 0 only queues the answer, so nothing succeeds or fails inside
            // load(). A "late..." placement answers only after the looper clock moves 2000 ms.
            handler.postDelayed(answer, placement.startsWith("late") ? LATE_MS : 0);
        }

        @Override
        public void setContentAd(String contentAd) {
            mAdId = contentAd;
        }

        @Override
        public BaseStaticRewardAd<String> onStarkAdSucceed(String contentAd) {
            setContentAd(contentAd);
            // isAdLoaded reports this flag, which only a successful answer sets.
            loaded = true;
            return this;
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void onStarkAdDestroy() {
        }

        @Override
        public void show() {
            // The three notifications run synchronously in this order, so a listener's record is
            // complete as soon as show() returns.
            notifyAdDisplayed();
            RewardTerm term = new RewardTerm();
            term.setType("coin");
            term.setAmount(1);
            notifyRewarded(term);
            notifyAdDismissed();
        }

        @Override
        public boolean isAdLoaded() {
            return loaded;
        }
    }
}
