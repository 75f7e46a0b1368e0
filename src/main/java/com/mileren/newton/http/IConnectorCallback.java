package com.mileren.newton.http;

import com.mileren.newton.NewtonError;

/**
 * Receives the outcome of a request to the Newton server.
 */
public interface IConnectorCallback {
    void onSuccess(NewtonServerResponse response);

    void onFailure(NewtonError error);
}
