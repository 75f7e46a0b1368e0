package com.mileren.newton.exceptions;

/**
 * the exception will be thrown if an event is not correctly built and cannot be validated.
 *
 */
public class InvalidEventException extends NewtonException {

    /**
     * Checked; any handler for NewtonException also catches this one.
     */
    public InvalidEventException(String message) {
        super(message);
    }
}
