/*
 * Keeps the listeners for each topic in a set, so a listener that is equal to one already there is
 * stored only once. Every read and write locks on the map, so subscribe, unsubscribe and publish
 * calls from different threads never interleave inside it. NewtonNotificationManager owns one
 * instance and does all its listener handling through it.
 */
package com.mileren.newton.topic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class NewtonNotificationListenersMap {
	
	private HashMap<NewtonNotificationEventType, Collection<NewtonNotificationListener>> map;
	
	NewtonNotificationListenersMap(){
		map = new HashMap<NewtonNotificationEventType, Collection<NewtonNotificationListener>>();
	}
	
	Collection<NewtonNotificationListener> getListenersForTopic(NewtonNotificationEventType topic){
		synchronized(map){
			System.out.println("GET START: " + topic.name());
			// An unknown topic yields a new empty list, never null. A known topic returns a copy
			// of its set, so callers may iterate it while the set changes.
			Collection<NewtonNotificationListener> list = new ArrayList<NewtonNotificationListener>();
			if(map.containsKey(topic)){
				list = new ArrayList<NewtonNotificationListener>(map.get(topic));
				
			}
			System.out.println("GET: " + topic.name() + "  #" + list.size() );
			return list;
		}
	}
	
	void setListenerForTopic(NewtonNotificationEventType topic, NewtonNotificationListener listener){
		synchronized(map){
			System.out.println("SET START: " + topic.name() + "->" + listener.hashCode());
			// The first subscriber to a topic creates that topic's set. Sets stay in the map after
			// they empty, so later reads return an empty copy.
			if(! map.containsKey(topic)){
				map.put(topic, new HashSet<NewtonNotificationListener>());
			}
			map.get(topic).add(listener);
			System.out.println("SET: " + topic.name() + "->" + listener.hashCode());
		}	
	}
	
	void unsetListenerForTopic(NewtonNotificationEventType topic, NewtonNotificationListener listener){
		synchronized(map){
			System.out.println("UNSET START: " + topic.name() + "->" + listener.hashCode());
			// An unknown topic or a listener that is not subscribed is ignored without error.
			if(map.containsKey(topic)){
				if(map.get(topic).contains(listener)){
					map.get(topic).remove(listener);
				System.out.println("UNSET: " + topic.name() + "->" + listener.hashCode());
				}
			}
		}
	}
	

}
