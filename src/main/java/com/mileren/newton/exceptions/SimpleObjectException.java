package com.mileren.newton.exceptions;

/**
 * the exception will be thrown when an operation is called on a simple object that was not properly created
 */
public class SimpleObjectException extends Exception {


    /**
     * Extends Exception directly, outside the NewtonException hierarchy.
     */
    public SimpleObjectException(String message) {
        super(message);
    }
}
