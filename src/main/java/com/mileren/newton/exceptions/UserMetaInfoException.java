package com.mileren.newton.exceptions;

/**
 * this exception will be thrown if the user meta info passed are wrong or cannot be handled.
 *
 */
public class UserMetaInfoException extends NewtonException {

    /**
     * Checked; caught by any handler for NewtonException.
     */
    public UserMetaInfoException(String message) {
        super(message);
    }
}
