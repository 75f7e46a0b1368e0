/*
 * Lazily created shared front for topic notifications. subscribe and unsubscribe reject a null
 * listener with NewtonNotificationException and pass everything else to the listeners map. publish
 * calls each listener synchronously on the caller's thread.
 */
package com.mileren.newton.topic;

import java.util.Collection;
import java.util.Iterator;

public class NewtonNotificationManager {
	
	private static NewtonNotificationManager singleton = null;
	
	private NewtonNotificationListenersMap listeners = null;
	public NewtonNotificationManager(){
		listeners = new NewtonNotificationListenersMap();
	}
	
	public static NewtonNotificationManager instance(){
		if(singleton == null){
			singleton = new NewtonNotificationManager();
		}
		return singleton;
	}
	
	public void publish(NewtonNotificationEvent event){
		// The listener collection is a copy, so listeners that subscribe or unsubscribe while an
		// event is being handled only affect later publishes. An exception thrown by one listener
		// propagates to the caller and skips the listeners still to come.
		Collection<NewtonNotificationListener> listenerList = listeners.getListenersForTopic(event.getTopic());
		Iterator<NewtonNotificationListener> it = listenerList.iterator();
		while(it.hasNext()){
			it.next().handleTopicNotificationEvent(event);
		}
	}
	
	public void subscribe(NewtonNotificationEventType topic, NewtonNotificationListener listener) throws NewtonNotificationException{
		if (listener == null){
			throw new NewtonNotificationException();
		}
		listeners.setListenerForTopic(topic, listener);
	}
	
	public void unsubscribe(NewtonNotificationEventType topic, NewtonNotificationListener listener) throws NewtonNotificationException{
		if (listener == null){
			throw new NewtonNotificationException();
		}
		listeners.unsetListenerForTopic(topic, listener);
	}
	
	Collection<NewtonNotificationListener> getAllListener(NewtonNotificationEventType topic){
		return listeners.getListenersForTopic(topic);
	}
	
}
