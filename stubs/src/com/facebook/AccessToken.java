package com.facebook;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): only what LoginActivity calls.
 * A token made by a login; one token at a time is current.
 */
public class AccessToken {

    private static final long VALIDITY = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current = null;

    private final String token;
    private final Date expires = new Date(System.currentTimeMillis() + VALIDITY);

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        AccessTokenTracker.notifyChanged(old, accessToken);
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " expires:" + expires + "}";
    }
}
