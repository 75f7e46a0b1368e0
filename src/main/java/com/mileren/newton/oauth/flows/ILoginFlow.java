package com.mileren.newton.oauth.flows;

/**
 * A way of logging the user in.
 */
public interface ILoginFlow {
    void startLoginFlow();
}
