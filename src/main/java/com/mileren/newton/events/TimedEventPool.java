package com.mileren.newton.events;

import com.mileren.newton.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * 
 * Pool of the currently running timed events.
 * 
 */
class TimedEventPool {
    // global attributes
    private static final String TAG = TimedEventPool.class.getCanonicalName();
    private List<TimedEvent> m_pool = new ArrayList<TimedEvent>();

    /* - - - - -   C O N S T R U C T O R S   - - - - - */
    TimedEventPool() {
        m_pool = new ArrayList<TimedEvent>();
    }

    /* - - - - -   A T T R I B U T E S   - - - - - */
    /*
     * function to return events pool (full)
     */
    private List<TimedEvent> getPool() {
        return m_pool;
    }

    /*
     * 
     * function to add only new events to this pool if not already here
     */
    boolean add(TimedEvent event) {
        boolean ret = false;

        // The duplicate check uses List.contains, meaning TimedEvent.equals. It does not use the
        // name-based contains() below.
        if (!m_pool.contains(event)) {
            m_pool.add(event);
            ret = true;
        } else {
            Log.v(TAG, "add: failed. Element already in list");
        }
        return ret;
    }

    /*
     * function to remove the first match from the list (starting from the top)
     */
    boolean remove(TimedEvent event) {
        // Removes the first element equal to event, and returns false when none matches.
        return m_pool.remove(event);
    }

    /*
     * function to clear out the entire list
     */
    void removeAll() {
        m_pool.clear();
    }

    /*
     * function to check if an element with the same name already exists in the local list
     */
    boolean contains(TimedEvent ref) {
        // Matches by name only, so a different event with the same name counts as present.
        boolean ret = false;
        for (TimedEvent element : m_pool) {
            if (element.getName().equals(ref.getName())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /*
     * return an event searching by its name: [returns null if not found]
     */
    TimedEvent get(String name) {
        // Returns the first event with that name, in insertion order.
        TimedEvent ret = null;

        for (TimedEvent element : m_pool) {
            if (element.getName().equals(name)) {
                ret = element;
                break;
            }
        }
        return ret;
    }

    int size() {
        return m_pool.size();
    }

    /*
     * return the iterator to this array
     */
    Iterator<TimedEvent> getIterator() {
        // Live iterator over the pool. Adding to the pool while iterating throws
        // ConcurrentModificationException, so removal must go through the iterator.
        return m_pool.iterator();
    }
    

    /*
     * function to return a list of all running timer names so that
     * it can be used from within a Timed Heartbeat event
     */
    List<String> getNamesList() {
        // Names are in insertion order, in the form setTimers expects for heartbeat events.
        List<String> ret = new ArrayList<String>();

        for (BaseEvent event : m_pool) {
            ret.add(event.getName());
        }
        return ret;
    }

}
