/*
 * Polls tracked views every 250 ms on the main looper, through the check runnable. For each view,
 * visibleSince records when it last became visible enough. A view whose visibility stays above the
 * ad's minimum for the ad's minimum time gets its impression recorded, and is then removed.
 * Polling restarts when a view is added and stops by itself once no views remain. Both maps hold
 * their views weakly, so views that are no longer referenced elsewhere drop out of tracking.
 */
package org.galvalor.stark.core.natives.impression;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches ad views on the main looper and records an ad's impression once its view has been at
 * least getImpressionMinPercentageViewed() % on screen for getImpressionMinTimeViewed() ms. The
 * view is dropped after its impression, so each is recorded once.
 */
public class ImpressionTracker {
    private static final long CHECK_INTERVAL_MS = 250;

    private final View rootView;
    /**
     * Bound to the main looper, so checkViews and the view queries run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<View, ImpressionInterface> trackedViews = new WeakHashMap<>();
    /**
     * When each view was first seen visible enough, in elapsedRealtime.
     */
    private final Map<View, Long> visibleSince = new WeakHashMap<>();
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkViews();
        }
    };

    public ImpressionTracker(View rootView) {
        this.rootView = rootView;
    }

    public void addView(View view, ImpressionInterface impressionInterface) {
        if (view == null || impressionInterface == null) {
            return;
        }
        trackedViews.put(view, impressionInterface);
        // Re-adding a view restarts its visibility timer.
        visibleSince.remove(view);
        // Removing first keeps only one scheduled check, so repeated addView calls do not start
        // parallel polling loops.
        handler.removeCallbacks(check);
        handler.post(check);
    }

    public void clear() {
        trackedViews.clear();
        visibleSince.clear();
        // Drops pending checks; polling resumes only on the next addView.
        handler.removeCallbacks(check);
    }

    private void checkViews() {
        long now = SystemClock.elapsedRealtime();
        Iterator<Map.Entry<View, ImpressionInterface>> iterator = trackedViews.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, ImpressionInterface> entry = iterator.next();
            View view = entry.getKey();
            ImpressionInterface ad = entry.getValue();
            // An ad marked recorded elsewhere is dropped without recording again.
            if (ad.isImpressionRecorded()) {
                iterator.remove();
                continue;
            }
            if (!isVisible(view, ad.getImpressionMinPercentageViewed())) {
                // Visibility must be continuous: any check below the threshold resets the timer.
                visibleSince.remove(view);
                continue;
            }
            Long since = visibleSince.get(view);
            if (since == null) {
                since = now;
                visibleSince.put(view, since);
            }
            // With a minimum of 1000 ms, a view first seen visible at t records at the first check
            // at or after t+1000, about four polls later; a minimum of 0 records on the first
            // visible check.
            if (now - since >= ad.getImpressionMinTimeViewed()) {
                iterator.remove();
                visibleSince.remove(view);
                // The entry is removed before the callbacks run, so a later check cannot record it
                // twice.
                ad.recordImpression(view);
                ad.setImpressionRecorded();
            }
        }
        // Rescheduled only while views remain; an empty map ends the loop.
        if (!trackedViews.isEmpty()) {
            handler.postDelayed(check, CHECK_INTERVAL_MS);
        }
    }

    private boolean isVisible(View view, int minPercentageViewed) {
        // The root must be attached to a window, or nothing counts as visible.
        if (view == null || !view.isShown() || rootView == null || rootView.getWindowToken() == null) {
            return false;
        }
        Rect visibleRect = new Rect();
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        long visibleArea = (long) visibleRect.width() * visibleRect.height();
        // Compares in longs and without division: for a 200x100 view with 200x50 on screen,
        // 10000*100 is at least 50*20000, so a 50% minimum passes. A zero-area view never passes.
        return area > 0 && visibleArea * 100 >= (long) minPercentageViewed * area;
    }
}
