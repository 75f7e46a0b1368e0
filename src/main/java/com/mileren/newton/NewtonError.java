package com.mileren.newton;

/**
 * An error handed to the SDK's callbacks.
 */
public class NewtonError {

    private final String message;

    public NewtonError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
