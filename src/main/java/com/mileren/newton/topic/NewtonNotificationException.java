package com.mileren.newton.topic;

/**
 * A notification call was given a null listener or message.
 */
public class NewtonNotificationException extends Exception {
}
