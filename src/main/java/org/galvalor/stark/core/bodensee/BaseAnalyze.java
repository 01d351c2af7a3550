/*
 * Base type for analyzers that extract AnalyzeData from a network ad object, plus a shared
 * registry of analyzer classes and reflection helpers for reading fields.
 */
package org.galvalor.stark.core.bodensee;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 解析器的基类
 */
public abstract class BaseAnalyze {

    public static final String TAG = "";
    public static final boolean DEBUG = false;

    public static final String TYPE_AD_CONTENT = "0";
    public static final String TYPE_AD_INSTALL = "1";
    public static final String TYPE_AD_NULL = "NULL";
    public static final String TYPE_AD_GAME = "2";

    public abstract AnalyzeData analyzeAd(Bundle data, Object unit);

    /**
     * Maps an ad's sampleClassName to the analyzer class that AnalyzeUtils instantiates for it.
     */
    public static ConcurrentHashMap<String, Class<? extends BaseAnalyze>> canAnalyzeCache = new ConcurrentHashMap<>();

    /**
     * 通过反射获取对象字段的值
     */
    public static Object getFieldInstance(Object target, String fieldName) {
        Object obj = null;
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses; a
            // missing field, a null target or an access failure all yield null.
            Field f = target.getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            obj = f.get(target);
        } catch (Exception e) {
        }
        return obj;
    }

    public static Object getFieldInstanceInChain(Object src, String... chain) {
        Object now = src;
        try {
            for (String tmp : chain) {
                // Reads src.a.b for chain (a, b); once a step yields null every later step also
                // yields null, and an empty chain returns src.
                now = getFieldInstance(now, tmp);
            }
        } catch (Exception e) {
            now = null;
        }
        return now;
    }

}
