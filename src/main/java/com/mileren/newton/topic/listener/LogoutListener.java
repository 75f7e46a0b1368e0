/*
 * Writes each event to standard output with its class name, topic and hash code, for example
 * "LogoutListener: LOGOUT->12345678".
 */
package com.mileren.newton.topic.listener;

import com.mileren.newton.topic.NewtonNotificationEvent;
import com.mileren.newton.topic.NewtonNotificationListener;

/**
 * Prints each LOGOUT event it gets.
 */
public class LogoutListener implements NewtonNotificationListener {

	@Override
	public void handleTopicNotificationEvent(NewtonNotificationEvent event) {
		System.out.println(getClass().getSimpleName() + ": " + event.getTopic().name() + "->" + hashCode());
	}
}
