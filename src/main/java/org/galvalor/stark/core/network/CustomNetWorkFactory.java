package org.galvalor.stark.core.network;

import android.text.TextUtils;

import java.util.HashMap;

import org.galvalor.stark.core.BaseCustomNetWork;

/**
 * Adapter instances by class name, one per name, so the instance that was initialised also loads.
 * A name with no class (or one that is not an adapter) gives null.
 */
public class CustomNetWorkFactory {
    private static final HashMap<String, BaseCustomNetWork> netWorks = new HashMap<>();

    public static synchronized BaseCustomNetWork getNetWork(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        BaseCustomNetWork netWork = netWorks.get(className);
        if (netWork == null) {
            try {
                netWork = (BaseCustomNetWork) Class.forName(className).newInstance();
                netWorks.put(className, netWork);
            } catch (Throwable e) {
                return null;
            }
        }
        return netWork;
    }
}
