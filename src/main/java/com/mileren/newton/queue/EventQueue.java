/*
 * Keeps a persistent store of JSON event strings keyed by creation date, and tracks how long its
 * data has waited so a consumer can decide when to flush it. Events enter through add and leave
 * through get_block, remove or removeAll. Failed sends raise a retry counter, and all storage work
 * is delegated to the CrudAdapter. The age is a start timestamp that resetQueueAge sets and
 * getQueueAge measures against. A QueueAgeObserver calls back onTimeoutEvent, which marks the data
 * expired and forwards to the callback given to setCallback. The timestamp is static, so every
 * instance reads and writes the same age.
 */
package com.mileren.newton.queue;

import android.content.Context;

import com.mileren.newton.Log;
import com.mileren.newton.exceptions.genericException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EventQueue implements QueueAgeObserver.IQueAgeObserver {
    private final static String TAG = EventQueue.class.getCanonicalName();
    private QueueAgeObserver.IQueAgeObserver callback = null;
    /**
     * Holds a start time in epoch millis, not an age; getQueueAge derives the age from it.
     */
    private static long queue_age = 0;
    private QueueAgeObserver queAgeObserver = null;
    /**
     * Milliseconds the data may wait before it counts as expired; 0 until setQueueValidityTime is
     * called.
     */
    private long queue_validity_time = 0;
    private CrudAdapter crud;

    @Override
    public void onTimeoutEvent() {
        Log.v(TAG, "onTimeoutEvent()");
        // Forcing expiry before forwarding lets the receiver's expiry check pass even when fewer
        // events than a full block are stored.
        if (!isQueueDataExpired()) setDataExpired();
        if (callback != null)
            callback.onTimeoutEvent();
    }

    EventQueue(final Context context) {
        Log.v(TAG, "INIT");
        if (context == null) throw new genericException("Invalid context!");
        crud = new CrudAdapter(context);
        crud.DumpToLog();
        queAgeObserver = new QueueAgeObserver(this);
        if (!isQueueEmpty()) {
            Log.v(TAG, "constructor check: queue contains some events to be processed.");
            // The validity field still holds 0 at this point, so the timeout is posted with no
            // delay.
            setObserver();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.v(TAG, "finalize()");
    }

    void setCallback(QueueAgeObserver.IQueAgeObserver callback) {
        this.callback = callback;
    }

    void setQueueValidityTime(long validityTime) {
        queue_validity_time = validityTime;
    }

    private long getQueueValidityTime() {
        return queue_validity_time;
    }

    private void setDataExpired() {
        // Stores a tiny timestamp so the measured age is close to the current epoch time; with a
        // validity of 60000 the start becomes 60100, and the age is now minus 60100, far above
        // 60000.
        queue_age = getQueueValidityTime() + 100L;
    }

    void resetQueueAge() { // reset data age
        Log.v(TAG, "resetQueueAge()");
        queue_age = System.currentTimeMillis();
    }

    long getQueueAge() {
        return System.currentTimeMillis() - queue_age;
    }


    boolean isQueueDataExpired() {
        boolean ret = getQueueAge() > getQueueValidityTime();
        Log.v(TAG, String.format(Locale.getDefault(),"isQueueDataExpired(): ret=%s", ret));
        return ret;
    }

    int getQueueSize() {
        int ret = crud.getSize();
        // An empty store restarts the age, so isQueueEmpty has the same side effect and an empty
        // queue starts counting from the moment of the check.
        if (ret < 1) resetQueueAge();
        return ret;
    }

    boolean isQueueEmpty() {
        return getQueueSize() < 1;
    }

    void setObserver() {
        setObserver(getQueueValidityTime());
    }

    void setObserver(long eta) {
        if (queAgeObserver != null) queAgeObserver.setObserver(eta);
        else Log.e(TAG, "Cannot setObserver(). Object is null!");
    }

    void stopObserver() {
        Log.v(TAG, "stopObserver()");
        if (queAgeObserver != null) queAgeObserver.stopObserver();
    }

    boolean hasObserverActive() {
        boolean ret = queAgeObserver.isRunning();
        Log.v(TAG, "hasObserverActive(): ret=" + ret);
        return ret;
    }

    /************************
     * DB specific functions
     ************************/

    boolean add(String creationDate, String json) {
        try {
            // The parsed object is discarded; parsing only rejects malformed text, which makes the
            // method log and return false without storing anything.
            new JSONObject(json); // test if it's actually a JSON
            crud.addEvent(creationDate, json);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    void removeAll() {
        crud.remove_all();
    }

    void remove(String creationDate) {
        crud.deleteByKey(creationDate);
    }

    private void removeById(String id) {
        crud.deleteById(id);
    }

    void incrementRetryCounter(String creationDate) {
        crud.incrementRetryCounter(creationDate);
    }

    synchronized List<JSONObject> get_block(int size) {
        // Each returned string is expected as a numeric row id, a comma, then the stored JSON.
        List<String> events = crud.getBlock(size);
        return checkBlockIntegrity(events);
    }

    private List<JSONObject> checkBlockIntegrity(List<String> events) { // A 'well formed' block contains only JSONObject
        List<JSONObject> json_events = new ArrayList<>(events.size());
        for (String s : events) {
            // Splits at the first comma only, since the JSON itself contains commas:
            // 12,{"a":1,"b":2} gives id 12 and the whole object.
            int i = s.indexOf(',');
            String id = s.substring(0, i);
            String json_string = s.substring(i + 1);
            try {
                // An id below 1 is only logged; the event still stays in the block.
                if(Long.parseLong(id)<1){
                    Log.e(TAG, "checkBlockIntegrity: id parse failed!");
                }
                json_events.add(new JSONObject(json_string));
            } catch (JSONException e) { // remove elements from queue if it's malformed
                // Rows whose JSON fails to parse are deleted by id, so they are left out of later
                // blocks.
                removeById(id);
            }
        }
        // Number of dropped rows: 5 strings with 3 parsed gives 2 purged.
        int diff = events.size() - json_events.size(); // check if there have been malformed entries
        if (diff > 0) Log.w(TAG, String.format(Locale.getDefault(), "checkBlockIntegrity purged %d elements from the block", diff));
        return json_events;
    }
}
