/*
 * Registers a LogoutListener and a LogoutListenerExtended for LOGOUT, and a
 * PushNotificazionListener for PUSH_REGISTRATION, on the shared manager. Any exception is
 * swallowed, so a failed subscribe silently skips the ones after it.
 */
package com.mileren.newton.topic;

import com.mileren.newton.topic.listener.LogoutListener;
import com.mileren.newton.topic.listener.LogoutListenerExtended;
import com.mileren.newton.topic.listener.PushNotificazionListener;

class ThreadTestSubscriber extends Thread {
	public ThreadTestSubscriber(String name){
		super(name);
	}
	
	public void run(){
		try{
			NewtonNotificationManager.instance().subscribe(NewtonNotificationEventType.LOGOUT, new LogoutListener());
			NewtonNotificationManager.instance().subscribe(NewtonNotificationEventType.LOGOUT, new LogoutListenerExtended());
			NewtonNotificationManager.instance().subscribe(NewtonNotificationEventType.PUSH_REGISTRATION, new PushNotificazionListener());
		} catch (Exception e) {
					
		}
	}
}
