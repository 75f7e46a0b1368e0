package com.mileren.newton.exceptions;

/**
 * this exception will be thrown if some parameters are invalid or missing while trying to build a login.
 *
 */
public class LoginBuilderException extends NewtonException {

    /**
     * Class Constructor
     * @param message notification string
     */
    public LoginBuilderException(String message) {
        // Carries only a message, with no cause; caught as NewtonException.
        super(message);
    }
}
