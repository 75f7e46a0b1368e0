package com.mileren.newton.exceptions;

/**
 * Unchecked failure of an SDK call.
 */
public class genericException extends RuntimeException {

    public genericException(String message) {
        super(message);
    }
}
