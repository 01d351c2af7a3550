package com.gardevio.common;

import android.support.annotation.Keep;

import java.util.HashMap;

/**
 * Plain key/value bag; getters cast the stored boxed value, so reading a key with another type's
 * getter throws ClassCastException.
 */
@Keep
public class DaemonParam {
    DaemonParam()
    {
        mAttributes = new HashMap<>();
    }

    private HashMap<String, Object> mAttributes;

    void putObject(String key, Object object) {
        mAttributes.put(key, object);
    }

    void putFloat(String key, float value) {
        mAttributes.put(key, value);
    }

    void putInt(String key, int value) {
        mAttributes.put(key, value);
    }

    void putLong(String key, long value) {
        mAttributes.put(key, value);
    }

    void putString(String key, String value) {
        mAttributes.put(key, value);
    }

    public Object getObject(String key) {
        return mAttributes.containsKey(key) ? mAttributes.get(key) : null;
    }

    public float getFloat(String key) {
        // A missing key gives 0. A key stored with a null value throws on unboxing. A key stored
        // as Integer and read here throws, because there is no widening.
        return mAttributes.containsKey(key) ? (float) mAttributes.get(key) : 0.0f;
    }

    public int getInt(String key) {
        return mAttributes.containsKey(key)? (int) mAttributes.get(key) : 0;
    }

    public long getLong(String key) {
        return mAttributes.containsKey(key)? (long) mAttributes.get(key) : 0;
    }

    public String getString(String key) {
        return mAttributes.containsKey(key)? (String) mAttributes.get(key) : null;
    }
}
