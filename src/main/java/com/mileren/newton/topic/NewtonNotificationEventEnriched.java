package com.mileren.newton.topic;

import com.mileren.newton.SimpleObject;

/**
 * An event that always carries a message: a null message is rejected with
 * NewtonNotificationException.
 */
public class NewtonNotificationEventEnriched extends NewtonNotificationEvent {
	
	
	private SimpleObject message = null;
	public NewtonNotificationEventEnriched(NewtonNotificationEventType event, SimpleObject mess) throws NewtonNotificationException{
		super(event);
		if(mess == null){
			throw new NewtonNotificationException();
		}
		message = mess;
	}
	
	public SimpleObject getMessage(){
		return this.message;
	}

}
