package com.mileren.newton.exceptions;

/**
 * This exception is thrown while registering the device for push, it allows to debug problem in registration
 * process
 */

public class PushRegistrationException extends Throwable {
    /**
     * Extends Throwable rather than Exception, so catch (Exception) does not catch it.
     */
    private int goooglePlayCode=0;
    private String message=null;


    public int getGoooglePlayCode() {
        return goooglePlayCode;
    }


    /**
     * Keeps the Google Play code for getGoooglePlayCode().
     */
    public PushRegistrationException(int goooglePlayCode, String message) {
        super(message);
        this.message=message;
        this.goooglePlayCode = goooglePlayCode;
    }
}
