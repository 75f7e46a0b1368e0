package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): only what LoginActivity calls.
 */
public class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
