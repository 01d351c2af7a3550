/*
 * Hooks that pass the main activity's create, start, resume, pause and destroy events on to an ad
 * adapter.
 */
package org.galvalor.stark.game.base;

import android.app.Activity;

public interface MediationLifecycle {

    void onMainActivityStart(Activity activity);

    void onMainActivityCreate(Activity activity);

    void onMainActivityResume(Activity activity);

    void onMainActivityPause(Activity activity);

    void onMainActivityDestroy(Activity activity);
}
