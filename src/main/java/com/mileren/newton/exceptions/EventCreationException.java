package com.mileren.newton.exceptions;

/**
 * this exception will be thrown if the parameters passed to create an event are wrong or the event cannot be created.
 */
public class EventCreationException extends NewtonException {

    public EventCreationException(String message) {
        // Checked, so callers must handle or declare it; caught by any handler for
        // NewtonException.
        super(message);
    }
}
