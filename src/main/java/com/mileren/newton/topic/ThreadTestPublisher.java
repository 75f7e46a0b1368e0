/*
 * Publishes two LOGOUT events and then one PUSH_REGISTRATION event through the shared manager, and
 * each event's listeners run on this thread. Each publish reads the listener map at that moment,
 * so which listeners receive an event depends on how far any subscriber thread has got.
 */
package com.mileren.newton.topic;

import com.mileren.newton.SimpleObject;

class ThreadTestPublisher extends Thread {
	public ThreadTestPublisher(String name){
		super(name);
	}
	
	public void run(){
		try{
			NewtonNotificationEvent event_1 = new NewtonNotificationEvent(NewtonNotificationEventType.LOGOUT);
			NewtonNotificationManager.instance().publish(event_1);
			NewtonNotificationEvent event_2 = new NewtonNotificationEvent(NewtonNotificationEventType.LOGOUT);
			SimpleObject obj = new SimpleObject();
			obj.setBool("boolProp", true);
			NewtonNotificationManager.instance().publish(event_2);
			NewtonNotificationEvent event_3 = new NewtonNotificationEvent(NewtonNotificationEventType.PUSH_REGISTRATION);
			NewtonNotificationManager.instance().publish(event_3);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
