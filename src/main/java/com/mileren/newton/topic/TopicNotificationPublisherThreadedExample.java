/*
 * Starts a subscriber thread and a publisher thread together, and their race decides which
 * listeners receive the events.
 */
package com.mileren.newton.topic;

public class TopicNotificationPublisherThreadedExample {
	
	public static void main(String [] args) throws InterruptedException{
		new ThreadTestSubscriber("Sample1").start();
		new ThreadTestPublisher("Sample2").start();
	}
	
}
