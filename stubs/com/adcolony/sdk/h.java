// Stand-in for the AdColony SDK's full-screen ad listener.
package com.adcolony.sdk;

public abstract class h {
    public abstract void onRequestFilled(g ad);

    public void onRequestNotFilled(n zone) {
    }

    public void onOpened(g ad) {
    }

    public void onClicked(g ad) {
    }

    public void onClosed(g ad) {
    }

    public void onExpiring(g ad) {
    }
}
