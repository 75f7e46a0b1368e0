package com.mileren.newton.exceptions;

/**
 * this exception is thrown in case some wrong or missing parameters are found during initialization
 */
public class NewtonInitializationException extends NewtonException {
    /**
     * Checked; a handler for NewtonException catches it as well.
     */
    public NewtonInitializationException(String message) {
        super(message);
    }
}
