/*
 * Runs random subscribe, unsubscribe and publish threads at the same time against the single
 * shared manager, so the map's locking is exercised under contention.
 */
package com.mileren.newton.topic;

public class TopicNotificationPublisherThreadedRandom {
	
	public static void main(String [] args) throws InterruptedException{
		new ThreadSubscribeRandomized("Sample1").start();
		new ThreadUnSubscribeRandomized("Sample2").start();
		new ThreadPublishRandomized("Sample2").start();
	}
	
}
