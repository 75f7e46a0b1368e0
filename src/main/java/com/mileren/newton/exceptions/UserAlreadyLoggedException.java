package com.mileren.newton.exceptions;

/**
 * Exception thrown when a new Account is created and is already another Account logged
 */
public class UserAlreadyLoggedException extends Exception {

    /**
     * Extends Exception directly, so a handler for NewtonException will not catch it.
     */
    public UserAlreadyLoggedException() {
        super();
    }

    public UserAlreadyLoggedException(String message) {
        super(message);
    }

    public UserAlreadyLoggedException(Throwable cause) {
        super(cause);
    }

    public UserAlreadyLoggedException(String message, Throwable cause) {
        super(message, cause);
    }
}
