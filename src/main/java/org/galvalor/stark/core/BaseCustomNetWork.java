package org.galvalor.stark.core;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.galvalor.stark.common.LifecycleListener;
import org.galvalor.stark.openapi.StarkClassNameManager;

/**
 * Base of every network adapter. CustomNetWorkFactory keeps one instance per class, so init,
 * initActivity and every load share it.
 */
public abstract class BaseCustomNetWork<P extends BaseAdParameter, L extends CustomNetWorkAdListener> {

    public BaseCustomNetWork() {
    }

    /**
     * Registers the adapter under its parse tag, so a strategy can name it by tag.
     */
    public void init(Context context) {
        StarkClassNameManager.initClassNameMap(context, getSourceParseTag(), getClass().getName());
    }

    public void initActivity(Activity activity) {
    }

    public abstract void loadAd(Context context, P parameter, L listener) throws JSONException;

    public abstract boolean isSupport();

    public abstract String getSourceTag();

    public abstract String getSourceParseTag();

    public abstract void destroy();

    public LifecycleListener getLifecycleListener() {
        return null;
    }
}
