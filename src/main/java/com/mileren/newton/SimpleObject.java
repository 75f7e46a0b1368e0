/*
 * Collects event data in a JSONObject through chainable setters and hands that same object to the
 * event's JSON.
 */
package com.mileren.newton;

import com.mileren.newton.exceptions.SimpleObjectSerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key-value data attached to an event.
 */
public class SimpleObject {

    private final JSONObject values = new JSONObject();

    public SimpleObject setString(String key, String value) {
        return put(key, value);
    }

    public SimpleObject setBool(String key, boolean value) {
        return put(key, value);
    }

    private SimpleObject put(String key, Object value) {
        try {
            // A JSONException, such as for a null key, becomes an unchecked
            // SimpleObjectSerializationException.
            values.put(key, value);
        } catch (JSONException e) {
            throw new SimpleObjectSerializationException(e.getMessage());
        }
        return this;
    }

    /**
     * Returns the live object, not a copy; later setter calls change it.
     */
    public JSONObject toJSONObject() {
        return values;
    }
}
