/*
 * Carries the HTTP status, a backend error code and details beside the NewtonError message; equals
 * and hashCode cover all four values, so errors built from the same response data compare and hash
 * alike.
 */
package com.mileren.newton.http;

import com.mileren.newton.NewtonError;

import java.util.Objects;

/**
 * server error returned in case of responses different from 2xx
 */
public class NewtonServerError extends NewtonError {

    private final String TAG = NewtonServerError.class.getCanonicalName();

    /*DATA MEMBERS */

    private String err_code = null;
    private String err_details = null;
    private long  statusCode=0;

    public long getStatusCode() {
        return statusCode;
    }


    /* METHODS */
    public String getErrorCode() {
        return err_code;
    }

    /**
     * The int status is widened into the long field.
     */
    public NewtonServerError(int statusCode, String message, String err_code, String err_details) {
        super(message);
        this.err_code = err_code;
        this.err_details = err_details;
        this.statusCode = statusCode;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof NewtonServerError)) return false;
        NewtonServerError other = (NewtonServerError) obj;
        // Objects.equals tolerates a null code, details or message.
        return statusCode == other.statusCode && Objects.equals(err_code, other.err_code)
                && Objects.equals(err_details, other.err_details) && Objects.equals(getMessage(), other.getMessage());
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, keeping the two consistent.
        return Objects.hash(statusCode, err_code, err_details, getMessage());
    }
}
