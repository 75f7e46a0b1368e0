package com.mileren.newton.exceptions;

/**
 * this exception is thrown when is called an API which requires Newton has been initialized while it is not yet
 */
public class NewtonNotInitializedException extends NewtonException {
    /**
     * Class Constructor
     *
     * @param message custom message returned by the exception
     */
    public NewtonNotInitializedException(String message) {
        // Checked; a handler for NewtonException catches it along with other Newton errors.
        super(message);
    }
}
