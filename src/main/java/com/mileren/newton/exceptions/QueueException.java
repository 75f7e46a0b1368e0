package com.mileren.newton.exceptions;

/**
 * those exception will be thrown when a queue management fails.
 */
public class QueueException extends genericException {

    /**
     * Extends genericException, not NewtonException; catch it by its own type.
     */
    public QueueException(String message) {
        super(message);
    }
}
