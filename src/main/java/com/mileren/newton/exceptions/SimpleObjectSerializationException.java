package com.mileren.newton.exceptions;

/**
 * this exception will be thrown when a problem during serialization of a simple object occurs
 */
public class SimpleObjectSerializationException extends genericException {
    /**
     * Extends genericException, not NewtonException; catch it by its own type.
     */
    public SimpleObjectSerializationException(String message) {
        super(message);
    }
}
