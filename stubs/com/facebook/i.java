// Stand-in for the Facebook Android SDK: the SDK's exception (FacebookException).
package com.facebook;

public class i extends RuntimeException {

    public i(String message) {
        super(message);
    }
}
