/*
 * Maps an ad source tag to a class name in a static concurrent map shared across threads. Both
 * methods ignore their Context argument.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StarkClassNameManager {
    private static final boolean DEBUG = false;
    private static final Map<String, String> classNameMap = new ConcurrentHashMap<String, String>();
    private static final String NAME_CLASS_NAME_MAP = "stark_cn_map";

    public static String getClassNameBySourceTag(Context context, String sourceTag) {
        return classNameMap.get(sourceTag);
    }

    /**
     * A later call with the same tag overwrites the earlier class name. A null tag or class name
     * makes ConcurrentHashMap throw NullPointerException.
     */
    public static void initClassNameMap(Context context, String sourceTag, String className) {
        classNameMap.put(sourceTag, className);
    }
}
