package com.mileren.newton.handler;

/**
 * Told the outcome of a push registration.
 */
public interface IRegisterAsyncTaskHandler {
    void onSuccess(String token);

    void onFail();
}
