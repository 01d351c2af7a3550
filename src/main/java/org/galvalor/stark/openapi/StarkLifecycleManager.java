/*
 * Fans Activity lifecycle callbacks out to listeners registered under string keys. It also weakly
 * remembers the most recently resumed activity as the main activity. The manager is a lazily
 * created singleton, and the constructor does not keep the Context it is given. Listeners live in
 * a ConcurrentHashMap, so they can be added or removed while a callback is being sent without a
 * ConcurrentModificationException. Listeners are called in map iteration order, not in the order
 * they were registered.
 */
package org.galvalor.stark.openapi;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.common.LifecycleListener;

public class StarkLifecycleManager implements LifecycleListener {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.LifecycleManager";
    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static StarkLifecycleManager INSTANCE;

    @NonNull
    private final ConcurrentHashMap<String, LifecycleListener> mLifecycleListeners =
            new ConcurrentHashMap<>();
    /**
     * Held weakly so that this long-lived singleton does not keep a finished activity from being
     * collected. It stays null until updateMainActivity first receives a non-null activity.
     */
    @NonNull
    private WeakReference<Activity> mMainActivity;

    private StarkLifecycleManager(Context context) {

    }

    @NonNull
    public static synchronized StarkLifecycleManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new StarkLifecycleManager(context);
        }
        return INSTANCE;
    }

    /**
     * The first registration for a key wins. A second listener under an existing key is ignored
     * rather than replacing the first, so remove the key before swapping listeners. Null listeners
     * and null or empty keys are rejected.
     */
    public void addLifecycleListener(@Nullable String key, @Nullable LifecycleListener listener) {
        if (listener != null && !TextUtils.isEmpty(key) && !mLifecycleListeners.containsKey(key)) {
            mLifecycleListeners.put(key, listener);
        }
    }

    /**
     * Returns null when no activity has been recorded or the recorded one has been garbage
     * collected.
     */
    public Activity getMainActivity() {
        if (mMainActivity != null) {
            Activity activity = mMainActivity.get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {
        // Iterating a ConcurrentHashMap is weakly consistent. A listener added or removed during
        // dispatch may or may not receive this call.
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onBackPressed(activity);
            }
        }
    }

    @Override
    public void onCreate(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onCreate(activity);
            }
        }
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onDestroy(activity);
            }
        }
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onPause(activity);
            }
        }
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onRestart(activity);
            }
        }
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onResume(activity);
            }
        }
        // This runs after the listeners. During their onResume, getMainActivity still returns the
        // previously resumed activity, and only afterwards does this activity become the main one.
        updateMainActivity(activity);
    }

    @Override
    public void onStart(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onStart(activity);
            }
        }
    }

    @Override
    public void onStop(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onStop(activity);
            }
        }

    }

    /**
     * Matches keys with TextUtils.equals and removes entries through the iterator. Map keys are
     * unique, so at most one entry is removed.
     */
    public void removeLifecycleListener(@Nullable String key) {
        if (!TextUtils.isEmpty(key) && mLifecycleListeners.containsKey(key)) {
            Iterator<Map.Entry<String, LifecycleListener>> iterator =
                    mLifecycleListeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, LifecycleListener> entry = iterator.next();
                if (TextUtils.equals(entry.getKey(), key)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A null activity leaves the current reference unchanged. Clearing the old weak reference only
     * drops the reference and does not affect the activity itself.
     */
    public void updateMainActivity(@Nullable Activity activity) {
        if (activity != null) {
            if (mMainActivity != null) {
                mMainActivity.clear();
            }
            mMainActivity = new WeakReference<>(activity);
        }
    }
}
