/*
 * Accepts events from callers, throttles how often they are added, and stores them in the shared
 * EventQueue as JSON keyed by creation date. add checks the minimum gap, starts the age timer when
 * the queue was empty, then reports the store result to the optional IBasicResponse.
 */
package com.mileren.newton.queue;

import com.mileren.newton.BuildConfig;
import com.mileren.newton.Log;
import com.mileren.newton.events.BaseEvent;
import com.mileren.newton.interfaces.IBasicResponse;

import java.util.Locale;

class EventQueueProducer {
    private static final String TAG = EventQueueProducer.class.getCanonicalName();
    private static EventQueue _queue = null;
    /**
     * Time of the last accepted add; 0 at start, which makes the first gap the whole current epoch
     * time.
     */
    private long last_added_timestamp = 0;
    private long add_treshold = BuildConfig.ADD_TO_QUEUE_MIN_TRESHOLD; // in Ms

    EventQueueProducer(EventQueue queue) {
        Log.v(TAG, "INIT");
        _queue = queue;
    }


    /*******
     PRODUCER
     *******/

    synchronized void add(BaseEvent event, IBasicResponse callback){
        if(canAdd()){
            // Only accepted adds move the timestamp, so rejected calls do not extend the wait.
            last_added_timestamp = System.currentTimeMillis();
            if(_queue.isQueueEmpty()) {
                // The first event of a batch arms the countdown, and the age reset marks the batch
                // start.
                _queue.setObserver();
                _queue.resetQueueAge();
            }

            boolean ret = _queue.add(event.getCreationDateAsString(), event.toJson().toString());
            Log.v(TAG, String.format(Locale.getDefault(),"add: ret=%s, queue age: %d, isQueueDataExpired=%s", ret, _queue.getQueueAge(), _queue.isQueueDataExpired()));
            if(ret) {
                if(callback != null) callback.onSuccess();
            }
            else{
                // Failures pass null, so callers get no error object.
                if(callback != null) callback.onFailure(null);
            }
        }else{
            Log.e(TAG, "add: cannot add event, too early");
            if(callback != null) callback.onFailure(null);
        }
    }

    /***********
     * PRIVATE *
     **********/

    private long getLastAddedDelta() {
        long ret = System.currentTimeMillis() - last_added_timestamp;
        Log.v(TAG, String.format(Locale.getDefault(), "getLastAddedDelta():: ret=%d", ret));
        return ret;
    }

    private boolean canAdd(){
        // With a 100 ms threshold, an add 80 ms after the last accepted one is rejected, and one
        // at 100 ms is accepted.
        return getLastAddedDelta() >= add_treshold;
    }

}
