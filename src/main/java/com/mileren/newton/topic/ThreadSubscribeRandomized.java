/*
 * Subscribes a newly created LogoutListenerExtended to LOGOUT up to 1000 times, pausing a random
 * time under one second after each. Any exception, including from the sleep, stops the loop.
 */
package com.mileren.newton.topic;

import com.mileren.newton.topic.listener.LogoutListenerExtended;

class ThreadSubscribeRandomized extends Thread {
	
	public ThreadSubscribeRandomized(String name){
		super(name);
	}
	
	public void run(){
		int i = 0;
		while(i < 1000){
			try {
				NewtonNotificationManager.instance().subscribe(NewtonNotificationEventType.LOGOUT, new LogoutListenerExtended());
				Thread.sleep((long)(Math.random() * 1000));
				i++;
			} catch (Exception e) {
				break;
			}
		}
	}

}
