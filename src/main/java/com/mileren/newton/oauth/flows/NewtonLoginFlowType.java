package com.mileren.newton.oauth.flows;

/**
 * How the user logged in.
 */
public enum NewtonLoginFlowType {
    FACEBOOK,
    CUSTOM
}
