// Stand-in for the AdColony SDK's full-screen ad: a() shows it once in the ad network stand-in's
// screen, d() tells it has expired (shown or destroyed), e() destroys it.
package com.adcolony.sdk;

import android.app.Activity;

import adnetwork.AdScreen;
import adnetwork.Placements;

public class g {
    private final String zoneId;
    private final Placements.Placement placement;
    private final h listener;
    private boolean expired;

    g(String zoneId, Placements.Placement placement, h listener) {
        this.zoneId = zoneId;
        this.placement = placement;
        this.listener = listener;
    }

    /**
     * Expiry comes only from showing or e(); nothing here expires an unshown ad over time or calls
     * onExpiring, as AdColony does.
     */
    public boolean a() {
        if (expired) {
            return false;
        }
        expired = true;
        AdScreen.show(a.activity, new AdScreen.Presentation(placement) {
            @Override
            public void onShown() {
                listener.onOpened(g.this);
            }

            @Override
            public void onClicked(Activity activity) {
                listener.onClicked(g.this);
                super.onClicked(activity);
            }

            @Override
            public void onCompleted() {
                if (a.rewardListener != null && placement.serves("rewarded")) {
                    a.rewardListener.onReward(new k(zoneId));
                }
            }

            @Override
            public void onClosed(boolean completed) {
                listener.onClosed(g.this);
            }
        });
        return true;
    }

    public boolean d() {
        return expired;
    }

    public boolean e() {
        expired = true;
        return true;
    }
}
