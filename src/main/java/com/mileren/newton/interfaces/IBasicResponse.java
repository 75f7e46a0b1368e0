package com.mileren.newton.interfaces;

import com.mileren.newton.NewtonError;

/**
 * Told whether an SDK operation succeeded.
 */
public interface IBasicResponse {
    void onSuccess();

    void onFailure(NewtonError error);
}
