package com.mileren.newton.exceptions;

import com.mileren.newton.Log;
import com.mileren.newton.NewtonError;

import java.util.HashMap;

/**
 * error returned by the backend during a login flow
 */
public class LoginFlowBackendError extends NewtonError {
    /**
     * Log tag for unrecognised backend codes.
     */
    private static String TAG = LoginFlowBackendError.class.getCanonicalName();

    /**
     * different types of errors that backend can return
     */
    public enum LoginFlowErrorType {
        TOKEN_EXPIRED,
        USER_NOT_SUBSCRIBED,
        UNKNOW;
    }

    /**
     * backend error codes mapper
     */
    private static HashMap<String, LoginFlowErrorType> errors = new HashMap<String, LoginFlowErrorType>() {
        {
            // Keys match exactly and case-sensitively, so "EXPIRED" would fall through to UNKNOW.
            put("expired", LoginFlowErrorType.TOKEN_EXPIRED);
            put("USER_NOT_SUBSCRIBED", LoginFlowErrorType.USER_NOT_SUBSCRIBED);
        }
    };

    private LoginFlowErrorType reason;

    /**
     * The message passed up is always the class name, never the backend code; read the code
     * through getLoginErrorType().
     */
    public LoginFlowBackendError(String errorCode) {
        super(LoginFlowBackendError.class.getCanonicalName());
        // A null or unknown code finds no entry, is logged, and maps to UNKNOW, so reason is never
        // null.
        if (errors.containsKey(errorCode)) {
            reason = errors.get(errorCode);
        } else {
            Log.v(TAG, "Not recognized error code: " + errorCode);
            reason = LoginFlowErrorType.UNKNOW;
        }
    }

    /**
     * retrieves the error type
     * @return the error type returned by the backend
     */
    public LoginFlowErrorType getLoginErrorType() {
        return this.reason;
    }
}
