/*
 * Robolectric tests for Newton's push pieces: turning a received intent into a PushObject,
 * registering for a push token through RegisterAsyncTask, and building the JSON of a
 * PushReceivedEvent. None of these tests use the test server.
 */
package com.mileren.newton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.mileren.newton.events.PushReceivedEvent;
import com.mileren.newton.push.PushObject;
import com.mileren.newton.handler.IRegisterAsyncTaskHandler;
import com.mileren.newton.task.RegisterAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Uses a fresh handler per call, sets the intent and returns whatever extractPush gives, which
     * may be null.
     */
    private PushObject extract(Intent intent) {
        GcmIntentHandler handler = GcmIntentHandler.createGgmIntentHandler();
        handler.setIntent(intent);
        return handler.extractPush(context);
    }

    @Test
    public void onlyADataMessageWithExtrasGivesAPush() {
        assertEquals("p-1", extract(new Intent().putExtra("push_id", "p-1")).getExtras().getString("push_id"));
        // A deleted_messages type gives null even with a push_id present, and so does an empty
        // extras bundle.
        assertNull(extract(new Intent().putExtra("message_type", "deleted_messages").putExtra("push_id", "p-1")));
        assertNull(extract(new Intent().putExtras(new Bundle())));
    }

    /**
     * Runs the task, waits up to five seconds for its background work, then idles the main looper
     * so the callback posted there runs. Exactly one callback is expected, and its token, or
     * "fail", is returned.
     */
    private String register(String senderId) throws Exception {
        List<String> outcome = new ArrayList<>();
        RegisterAsyncTask task = new RegisterAsyncTask(senderId, context, new IRegisterAsyncTaskHandler() {
            public void onSuccess(String token) {
                outcome.add(token);
            }

            public void onFail() {
                outcome.add("fail");
            }
        });
        task.execute();
        task.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, outcome.size());
        return outcome.get(0);
    }

    @Test
    public void registrationGivesATokenForTheSender() throws Exception {
        String token = register("sender-1");
        // The token has 36 characters, and registering the same sender again must return the same
        // token; an empty sender id fails.
        assertEquals(36, token.length());
        assertEquals(token, register("sender-1"));
        assertEquals("fail", register(""));
    }

    @Test
    public void aPushEventCarriesItsIdTypeAndAction() throws Exception {
        // The first argument chooses push_action, with true giving opened and false giving
        // notified, and the PushType constant gives a lower-case push_type.
        JSONObject opened = new PushReceivedEvent(true, "sid", "iid", "push-1", PushReceivedEvent.PushType.RICH).toJson();
        assertEquals("push_received", opened.getString("event_type"));
        assertEquals("push-event", opened.getString("name"));
        assertEquals("sid", opened.getString("session_id"));
        assertEquals("iid", opened.getString("installation_id"));
        assertEquals("push-1", opened.getString("push_id"));
        assertEquals("rich", opened.getString("push_type"));
        assertEquals("opened", opened.getString("push_action"));

        JSONObject notified = new PushReceivedEvent(false, "sid", "iid", "push-2", PushReceivedEvent.PushType.BACKGROUND).toJson();
        assertEquals("background", notified.getString("push_type"));
        assertEquals("notified", notified.getString("push_action"));
    }
}
