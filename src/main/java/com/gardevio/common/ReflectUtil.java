package com.gardevio.common;

import android.text.TextUtils;

public class ReflectUtil {
    /**
     * Returns null for an empty name, an unknown class, or any failure to instantiate. Exceptions
     * are swallowed, and the class needs an accessible no-argument constructor.
     */
    public static Object newInstance(String fullClassName) {
        Class<?> daemonClass = loadClass(fullClassName);
        if (daemonClass != null) {
            try {
                return daemonClass.newInstance();
            } catch (Exception e) {
            }
        }

        return null;
    }

    private static Class<?> loadClass(String fullClassName) {
        if (TextUtils.isEmpty(fullClassName)) {
            return null;
        }

        try {
            return Class.forName(fullClassName);
        } catch (ClassNotFoundException e) {
        }

        return null;
    }
}
