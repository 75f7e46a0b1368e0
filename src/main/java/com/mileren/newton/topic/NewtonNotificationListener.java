package com.mileren.newton.topic;

/**
 * Receives the events of the topics it is subscribed to.
 */
public interface NewtonNotificationListener {
	void handleTopicNotificationEvent(NewtonNotificationEvent event);
}
