/*
 * Carries the topic it was published on to the listeners subscribed to it.
 */
package com.mileren.newton.topic;

/**
 * An event published on one topic.
 */
public class NewtonNotificationEvent {

	private final NewtonNotificationEventType topic;

	public NewtonNotificationEvent(NewtonNotificationEventType topic) {
		this.topic = topic;
	}

	public NewtonNotificationEventType getTopic() {
		return topic;
	}
}
