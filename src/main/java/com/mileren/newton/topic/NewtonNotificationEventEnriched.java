/*
 * An event that carries a SimpleObject payload along with its topic. The constructor rejects a
 * null payload with NewtonNotificationException, so getMessage never returns null.
 */
package com.mileren.newton.topic;

import com.mileren.newton.SimpleObject;

public class NewtonNotificationEventEnriched extends NewtonNotificationEvent {
	
	
	private SimpleObject message = null;
	public NewtonNotificationEventEnriched(NewtonNotificationEventType topic, SimpleObject message) throws NewtonNotificationException{
		super(topic);
		if(message == null){
			throw new NewtonNotificationException();
		}
		this.message = message;
	}
	
	public SimpleObject getMessage(){
		return this.message;
	}

}
