/*
 * Tracks whether personalized ads are enabled, saves the choice in shared preferences and tells
 * registered listeners when it changes. init must run first. It creates the listener list, loads
 * the saved flag, which defaults to false, and registers a consent broadcast receiver through
 * StarkConsentHelper. Before init, registration is silently ignored and the flag reads false.
 * destroy unregisters the receiver and empties the list, and all of this state is static.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.consent.StarkConsentHelper;

import unnamed.SharedPrefUtils;

public class StarkConsentSupport {
    private static final boolean DEBUG = false;
    private static final String TAG = "";
    public static final String SHARED_PEF_NAME = "stark_base_sharepref";
    public static final String SHARED_PEF_PERSONALIZED_KEY = "stark_personalized";
    private static List<IPersonalizedAdChangedListener> mPersonalizedAdListenerList = null;
    private static boolean bIsPersonalizedAdEnable = false;
    private static StarkConsentHelper starkConsentHelper = null;

    public static void clearAllReceiver() {
        if (mPersonalizedAdListenerList != null && !mPersonalizedAdListenerList.isEmpty()) {
            mPersonalizedAdListenerList.clear();
        }
    }

    public static void destroy() {
        if (starkConsentHelper != null) {
            starkConsentHelper.unregisterConsentBroadcastReceiver();
        }
        clearAllReceiver();
    }

    public static void init(Context context) {
        // The list is created only once, so a second init keeps the listeners registered earlier.
        if (mPersonalizedAdListenerList == null) {
            mPersonalizedAdListenerList = new ArrayList<IPersonalizedAdChangedListener>();
        }
        bIsPersonalizedAdEnable = SharedPrefUtils.getBoolean(context, SHARED_PEF_NAME, SHARED_PEF_PERSONALIZED_KEY
                , false);
        starkConsentHelper = new StarkConsentHelper(context);
        starkConsentHelper.registerConsentBroadcastReceiver();
    }

    public static boolean isPersonalizedAdEnable() {
        return bIsPersonalizedAdEnable;
    }

    public static void registerPersonalizedAdReceiver(IPersonalizedAdChangedListener listener) {
        // Ignored before init. A listener already in the list is not added a second time.
        if (mPersonalizedAdListenerList != null && !mPersonalizedAdListenerList.contains(listener)) {
            mPersonalizedAdListenerList.add(listener);
        }
    }

    /**
     * The flag is stored in memory and in preferences before listeners are notified, so a listener
     * that calls isPersonalizedAdEnable already sees the new value.
     */
    public static void setPersonalizedAdEnable(Context context, boolean isAdEnable) {
        StarkConsentSupport.bIsPersonalizedAdEnable = isAdEnable;
        SharedPrefUtils.putBoolean(context, SHARED_PEF_NAME, SHARED_PEF_PERSONALIZED_KEY, bIsPersonalizedAdEnable);
        if (mPersonalizedAdListenerList != null && !mPersonalizedAdListenerList.isEmpty()) {
            // Iterating a copy lets a listener register or unregister during its callback without
            // a ConcurrentModificationException.
            List<IPersonalizedAdChangedListener> snapshot =
                    new ArrayList<IPersonalizedAdChangedListener>(mPersonalizedAdListenerList);
            int size = snapshot.size();
            for (int i = 0; i < size; i++) {
                IPersonalizedAdChangedListener listener = snapshot.get(i);
                if (listener != null) {
                    listener.updatePersonalizedAdStatus(isAdEnable);
                }
            }
        }
    }

    /**
     * Unknown listeners and calls made before init are ignored. Because registration rejects
     * duplicates, remove(Object) drops the only occurrence.
     */
    public static void unRegisterPersonalizedAdReceiver(IPersonalizedAdChangedListener listener) {
        if (mPersonalizedAdListenerList != null && !mPersonalizedAdListenerList.isEmpty() &&
                mPersonalizedAdListenerList.contains(listener)) {
            mPersonalizedAdListenerList.remove(listener);
        }
    }

    public interface IPersonalizedAdChangedListener {
        void updatePersonalizedAdStatus(boolean isAdEnable);
    }
}
