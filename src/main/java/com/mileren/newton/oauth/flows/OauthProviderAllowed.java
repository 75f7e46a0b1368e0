package com.mileren.newton.oauth.flows;

/**
 * OAuth providers the Newton server accepts.
 */
public enum OauthProviderAllowed {
    FACEBOOK
}
