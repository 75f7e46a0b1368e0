/*
 * Records a push-event of type PUSH_RECEIVED that adds the push id, its type and whether it was
 * opened or only notified to the base event's JSON.
 */
package com.mileren.newton.events;

import com.mileren.newton.exceptions.NewtonException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceivedEvent extends BaseEvent {
    // global attributes
    private static String TAG = PushReceivedEvent.class.getCanonicalName();
    private static final String name = "push-event";

    // response elements
    private String push_type = "standard"; // "background", "rich"
    private String push_action = "notified"; // "opened"
    private String push_id = null;

    /* Push types definition */
    public enum PushType {
        STANDARD,
        BACKGROUND,
        RICH
    }

    /* - - - - -   C O N S T R U C T O R S   - - - - - */
    public PushReceivedEvent(boolean opened, String sid, String iid, String pid,
            PushType type) throws NewtonException {
        // No params are passed to the base event, so only the base fields and these three push
        // fields make up the event.
        super(name, null, EventType.PUSH_RECEIVED, sid, iid);

        // set the push_id
        push_id = pid;
        // set the push type
        setPushType(type);
        // set the push action
        if (opened) {
            push_action = "opened";
        } else {
            push_action = "notified";
        }
    }


    @Override
    public JSONObject toJson() {
        // A failed put is printed and skipped, and the base JSON is still returned. A null push_id
        // makes put drop the key instead of adding it.
        JSONObject json = super.toJson();
        try {
            json.put("push_id", push_id);
            json.put("push_type", push_type);
            json.put("push_action", push_action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void setPushType(PushType type) {
        // Maps each constant to its lowercase string, so RICH gives "rich". A null type throws
        // NullPointerException here, which escapes the constructor.
        switch (type) {
        case BACKGROUND:
            push_type = "background";
            break;
        case RICH:
            push_type = "rich";
            break;
        case STANDARD:
            push_type = "standard";
            break;
        default:
            break;
        }
    }

}
