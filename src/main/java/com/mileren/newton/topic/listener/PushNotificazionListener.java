/*
 * Prints one line to standard output for each notification event delivered to it.
 */
package com.mileren.newton.topic.listener;

import com.mileren.newton.topic.NewtonNotificationEvent;
import com.mileren.newton.topic.NewtonNotificationListener;

/**
 * Prints each PUSH_REGISTRATION event it gets.
 */
public class PushNotificazionListener implements NewtonNotificationListener {

	@Override
	public void handleTopicNotificationEvent(NewtonNotificationEvent event) {
		// The line joins the simple class name, the event topic's enum name and this instance's
		// hash code, so separate instances can be told apart in the output.
		System.out.println(getClass().getSimpleName() + ": " + event.getTopic().name() + "->" + hashCode());
	}
}
