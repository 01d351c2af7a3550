// Stand-in for the Facebook Android SDK: the login behaviour (LoginBehavior).
package com.facebook.login;

public enum c {
    NATIVE_WITH_FALLBACK
}
