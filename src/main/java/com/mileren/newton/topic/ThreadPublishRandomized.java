/*
 * Publishes a LOGOUT event up to 1000 times through the shared manager, pausing a random 0 to 999
 * ms after each one. Any exception ends the loop early.
 */
package com.mileren.newton.topic;

class ThreadPublishRandomized extends Thread {
	public ThreadPublishRandomized(String name){
		super(name);
	}
	
	public void run(){
		int i = 0;
		while(i < 1000){
			try {
				NewtonNotificationManager.instance().publish(new NewtonNotificationEvent(NewtonNotificationEventType.LOGOUT));
				Thread.sleep((long)(Math.random() * 1000));
				i++;
			} catch (Exception e) {
				break;
			}
		}
	}
}
