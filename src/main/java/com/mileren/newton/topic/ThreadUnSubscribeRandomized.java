/*
 * Up to 1000 times, takes a copy of the LOGOUT listeners and unsubscribes the first one, pausing
 * under a second each time. When none are left, next() on the empty copy throws
 * NoSuchElementException, which ends the loop.
 */
package com.mileren.newton.topic;

import java.util.Collection;

class ThreadUnSubscribeRandomized extends Thread {
	
	public ThreadUnSubscribeRandomized(String name){
		super(name);
	}
	
	public void run(){
		int i = 0;
		while(i < 1000){
			try {
				Collection<NewtonNotificationListener> listeners = NewtonNotificationManager.instance().getAllListener(NewtonNotificationEventType.LOGOUT);
				NewtonNotificationManager.instance().unsubscribe(NewtonNotificationEventType.LOGOUT, listeners.iterator().next());
				Thread.sleep((long)(Math.random() * 1000));
				i++;
			} catch (Exception e) {
				break;
			}
		}
	}

}
