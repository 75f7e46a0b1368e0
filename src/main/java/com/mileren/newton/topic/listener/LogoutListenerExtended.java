package com.mileren.newton.topic.listener;

/**
 * A second kind of LOGOUT listener; it prints under its own name.
 */
public class LogoutListenerExtended extends LogoutListener {
}
