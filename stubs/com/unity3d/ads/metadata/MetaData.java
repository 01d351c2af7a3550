// Stand-in for com.unity3d.ads.metadata.MetaData (Unity Ads SDK): settings handed to the SDK,
// such as the user's consent; committed values are kept for the SDK.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> COMMITTED = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        COMMITTED.putAll(values);
    }

    public static Object get(String key) {
        return COMMITTED.get(key);
    }
}
