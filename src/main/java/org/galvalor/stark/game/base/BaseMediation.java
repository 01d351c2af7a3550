/*
 * Shared contract of every ad adapter and dispatcher: a readiness check, loading against an
 * activity, a load listener, and two init steps that resetMediation calls context first, then
 * activity.
 */
package org.galvalor.stark.game.base;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.listener.AdLoadListener;

public abstract class BaseMediation implements MediationLifecycle {

    public abstract boolean isAdReady();

    public abstract void loadAd(Activity activity);

    public abstract void setAdLoaderListener(AdLoadListener listener);

    public abstract void init(Context context);

    public abstract void initWithActivity(Activity activity);

}
