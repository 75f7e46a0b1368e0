package com.mileren.newton.topic;

/**
 * The topics of the notification manager.
 */
public enum NewtonNotificationEventType {
	LOGOUT,
	PUSH_REGISTRATION
}
