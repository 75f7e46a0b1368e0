/*
 * Models one event and its JSON form. The name is checked at construction, and the creation time
 * is stamped then too. That time is both the event's timestamp and its key in the SQLite queue.
 * toJson assembles the body the server receives, including the custom data.
 */
package com.mileren.newton.events;

import com.mileren.newton.Log;
import com.mileren.newton.NewtonUtils;
import com.mileren.newton.SimpleObject;
import com.mileren.newton.exceptions.EventCreationException;
import com.mileren.newton.exceptions.NewtonException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event as the Newton server receives it. Its creation date keys it in the queue.
 */
public class BaseEvent {
    private static final String TAG = BaseEvent.class.getCanonicalName();

    private final String name;
    private final SimpleObject params;
    private EventType type;
    private final String sessionId;
    private final String installationId;
    /**
     * This is UTC with milliseconds. Two events built in the same millisecond get the same queue
     * key.
     */
    private final String creationDate = NewtonUtils.GetUTCdatetimeAsString();

    public BaseEvent(String name, SimpleObject params, EventType type, String sid, String iid) throws NewtonException {
        // A null or empty name is rejected before any field is set.
        if (name == null || name.isEmpty()) throw new EventCreationException("An event needs a name");
        this.name = name;
        this.params = params;
        this.type = type;
        this.sessionId = sid;
        this.installationId = iid;
    }

    public String getName() {
        return name;
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public String getCreationDateAsString() {
        return creationDate;
    }

    /**
     * The event type as the server names it, such as "push_received".
     */
    protected String convertEventType() {
        // PUSH_RECEIVED becomes "push_received". A null type gives the literal string "null".
        return type == null ? "null" : type.name().toLowerCase(Locale.US);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_type", convertEventType());
            json.put("name", name);
            json.put("session_id", sessionId);
            json.put("installation_id", installationId);
            json.put("creation_date", creationDate);
            // With no params, the custom_data key is left out entirely.
            if (params != null) json.put("custom_data", params.toJSONObject());
        } catch (JSONException e) {
            // On a JSON failure, the fields put so far are still returned.
            Log.e(TAG, e.getMessage());
        }
        return json;
    }
}
