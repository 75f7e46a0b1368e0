/*
 * Checked exception with the four usual Exception constructors; it extends Exception directly, so
 * a catch of NewtonException does not catch it.
 */
package com.mileren.newton.exceptions;

public class OAuthException extends Exception {

    public OAuthException() {
        super();
    }

    public OAuthException(String message) {
        super(message);
    }

    public OAuthException(Throwable cause) {
        super(cause);
    }

    public OAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
