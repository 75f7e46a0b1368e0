package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): only what LoginActivity calls.
 */
public enum HttpMethod {
    GET,
    POST,
    DELETE
}
