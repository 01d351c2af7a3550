package org.obleren.permission;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the callback of each running request under its id, and names the extras that start a
 * request activity.
 */
public class PermissionRegistry {

    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_SOURCE = "source";

    private static final PermissionRegistry INSTANCE = new PermissionRegistry();

    private final Map<Long, Object> callbacks = new HashMap<>();

    public static PermissionRegistry getInstance() {
        return INSTANCE;
    }

    /** The callback is a PermissionCallback, or a target with annotated methods. */
    public synchronized void register(long requestId, Object callback) {
        callbacks.put(requestId, callback);
    }

    public synchronized Object get(long requestId) {
        return callbacks.get(requestId);
    }

    public synchronized void remove(long requestId) {
        callbacks.remove(requestId);
    }
}
