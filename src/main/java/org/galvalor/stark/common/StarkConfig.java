package org.galvalor.stark.common;

public class StarkConfig {

    public static final String SDK_VERSION = "2.1.8-game-16";

    public static final boolean ALEX_CONFIG = true;

    /**
     * NativeView ad type id
     */
    public static final String ID_NATIVE_VIEW = "9002";

    /**
     * Google NativeView ad type id
     */
    public static final String ID_GOOGLE_NATIVE_VIEW = "8002";

    /**
     * Debug switch. It is final, so it cannot be toggled at run time.
     */
    public static final boolean DEBUG = false;

}
