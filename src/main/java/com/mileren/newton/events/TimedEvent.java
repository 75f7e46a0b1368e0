package com.mileren.newton.events;

import com.mileren.newton.Log;
import com.mileren.newton.NewtonUtils;
import com.mileren.newton.SimpleObject;
import com.mileren.newton.exceptions.NewtonException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * Create a system TIMED event defining its type
 */
class TimedEvent extends BaseEvent {
    // global attributes
    private static String TAG = BaseEvent.class.getCanonicalName();
    /**
     * New timers start as START until setTimedEventType changes them.
     */
    private TimedEventType time_type = TimedEventType.START;

    /* - - - - -   A T T R I B U T E S   - - - - - */
    private long m_period = -1; // timer duration in msecs
    // delta computed among time intervals
    private long m_delta_seconds = 0; // set 0 by default: only end event will have the valid value
    
    // attributes used for heartbeat event type to give contextual info about current active timers
    private String active_timers = null;

    /* - - - - -   C O N S T R U C T O R S   - - - - - */
    private TimedEvent(String name, SimpleObject params, EventType type, String sid, String iid) throws NewtonException {
        super(name, params, type, sid, iid);
        // A null type falls back to TIMED. The package constructors always pass TIMED.
        type = ((type == null) ? EventType.TIMED : type);
        setType(type);
    }
    
    TimedEvent(String name, String sid, String iid) throws NewtonException {
        this(name, null, EventType.TIMED, sid, iid);
    }
    
    TimedEvent(String name, SimpleObject params, String sid, String iid) throws NewtonException {
        this(name, params, EventType.TIMED, sid, iid);
    }    

    /*
     * Set the current active timers list
     */
    void setTimers(List<String> timers) {
        // Strips the brackets from List.toString, so [a, b] becomes "a, b". An empty list gives an
        // empty string.
        active_timers = timers.toString().substring(1, timers.toString().length()-1);
    }
    
    /*
     * Set the current Timed Event type ("start", "stop", "beat")
     */
    void setTimedEventType(TimedEventType type) {
        time_type = type;
    }

    /*
     * override convertEventType function to fit with the simple timer event emulation
     */
    @Override
    protected String convertEventType() {
        // A missing type, or any type other than TIMED, yields the literal string "null".
        String ret = "null";

        if (getType() != null) {
            switch (getType()) {
            case TIMED:
                if (time_type != null) {
                    switch (time_type) {
                        case START:
                            ret = "timer start";
                            break;
                        case STOP:
                            ret = "timer stop";
                            break;
                        case BEAT:
                            ret = "timer heartbeat";
                            break;
                        default:
                            ret = "timer";
                            break;
                    }
                } else {
                    ret = "timer";
                }
                break;
            default:
                ret = "null";
                break;
            }
        }
        return ret;
    }
    
    void setInterval(long interval) {
        m_period = interval;
    }

    /*
     * Set the elapsed time for the timer 
     */
    void setDelta(long delta) {
        // Only STOP events send this value, as "delta".
        m_delta_seconds = delta;
    }
    
    /*
     * Get the elapsed time for the timer 
     */
    long getDelta() {
        return m_delta_seconds;
    }
    
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        Log.v(TAG, "toJson: json="+json);
        if (time_type != null){
            if (time_type == TimedEventType.BEAT) {
                try {
                    JSONArray timers = new JSONArray();
                    // Undoes setTimers, so "a, b" gives ["a","b"]. An empty string yields one
                    // empty name. BEAT events need setTimers to have been called first.
                    String[] arr = active_timers.split("\\, ");
                    for (String s : arr) {
                        timers.put(s);
                    }
                    json.put("timers", timers);
                    // The interval is held in ms but sent in whole seconds, so 90500 becomes 90.
                    json.put("period", m_period/1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (time_type == TimedEventType.STOP){
                try {
                    // STOP events carry the end time and delta. START events carry only the base
                    // fields.
                    json.put("end", NewtonUtils.GetUTCdatetimeAsString());
                    json.put("delta", getDelta());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}
