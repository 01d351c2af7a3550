// Stand-in for the Facebook Android SDK (login and share), a sign-in service that cannot be had:
// the access token a login gives; d() is its token string.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String d() {
        return token;
    }
}
