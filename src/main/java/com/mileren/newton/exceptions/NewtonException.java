/*
 * Checked base exception that EventCreationException, LoginBuilderException and the other Newton
 * exceptions extend; each constructor only forwards to Exception.
 */
package com.mileren.newton.exceptions;

public class NewtonException extends Exception {

    public NewtonException() {
        super();
    }

    public NewtonException(String message) {
        super(message);
    }

    public NewtonException(Throwable cause) {
        super(cause);
    }

    public NewtonException(String message, Throwable cause) {
        super(message, cause);
    }
}
