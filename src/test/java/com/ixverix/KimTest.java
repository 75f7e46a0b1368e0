/*
 * Robolectric tests of Kim's behaviour around the game activity, with NewtonTestServer as the
 * server. Starting UnityPlayerActivity should do three things: broadcast this app's package name
 * once per second while resumed, queue an ActivityStarted event, and log in a user id passed in
 * the intent. The login tests drive Newton's shared instance directly to check that a second
 * custom login is refused until logout.
 */
package com.ixverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mileren.newton.NewtonError;
import com.mileren.newton.Newton;
import com.mileren.newton.NewtonTestServer;
import com.mileren.newton.exceptions.LoginBuilderException;
import com.mileren.newton.exceptions.genericException;
import com.mileren.newton.interfaces.IBasicResponse;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KimTest {

    @Rule
    public NewtonTestServer newton = new NewtonTestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every broadcast sent so far must have the mother app's package as action and this app's
     * package as its data extra. The loop iterates over a copied list, so it works on a snapshot
     * while the timer keeps sending.
     */
    private int broadcasts() {
        int count = 0;
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            assertEquals("com.mileren.kim.app", i.getAction());
            assertEquals(app.getPackageName(), i.getStringExtra("data"));
            count++;
        }
        return count;
    }

    @Test
    public void broadcastsEverySecondWhileResumed() throws Exception {
        // Polls for up to five seconds until two broadcasts exist. Reaching two takes at least one
        // one-second period, so elapsed time must be at least 1000 ms.
        long start = System.currentTimeMillis();
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        while (broadcasts() < 2 && System.currentTimeMillis() - start < 5000) Thread.sleep(20);
        assertEquals(2, broadcasts());
        assertTrue(System.currentTimeMillis() - start >= 1000);

        // The count taken right after pause must be unchanged 1.5 s later, so no broadcast may
        // follow a pause.
        game.pause();
        int sent = broadcasts();
        Thread.sleep(1500);
        assertEquals(sent, broadcasts());
    }

    private static void startGame(String userId) {
        Robolectric.buildActivity(UnityPlayerActivity.class, new Intent().putExtra("UserId", userId)).setup();
    }

    /**
     * Collects the custom_data objects of every event with the given name, in the order they were
     * sent.
     */
    private static List<JSONObject> named(JSONArray events, String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("name").equals(name)) found.add(events.getJSONObject(i).getJSONObject("custom_data"));
        }
        return found;
    }

    @Test
    public void settingKimUpAgainSendsEachEventOnce() throws Exception {
        // Calling Kim.with again before starting the game must not queue the activity's start
        // event twice.
        Kim.with(app, "com.mileren.kim.app");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(1, named(newton.sentEvents(), "ActivityStarted").size());
    }

    @Test
    public void aUserIdLogsTheUserIn() throws Exception {
        startGame("player-7");
        JSONArray events = newton.sentEvents();
        JSONObject identify = named(events, "identify").get(0);
        assertEquals("CUSTOM", identify.getString("login_type"));
        assertEquals("player-7", identify.getString("user_id"));
        assertEquals("player-7", named(events, "ActivityStarted").get(0).getString("UserId"));
    }

    @Test
    public void aSecondUserIdWhileLoggedIsRefused() throws Exception {
        startGame("player-7");
        // The second start's user id is not logged in: only one identify event is sent, and the
        // second ActivityStarted carries no UserId.
        startGame("player-8");
        JSONArray events = newton.sentEvents();
        assertEquals(1, named(events, "identify").size());
        List<JSONObject> started = named(events, "ActivityStarted");
        assertEquals("player-7", started.get(0).getString("UserId"));
        assertFalse(started.get(1).has("UserId"));
    }

    @Test
    public void afterLogoutANewCustomLoginSucceeds() throws Exception {
        Newton newton = Newton.getSharedInstance();
        newton.getLoginBuilder().setCustomID("player-7").getCustomLoginFlow().startLoginFlow();
        // While a custom login is active, starting another one throws genericException.
        assertThrows(genericException.class, () -> newton.getLoginBuilder().setCustomID("player-8").getCustomLoginFlow().startLoginFlow());

        // After logout the next custom login must report success through the callback. The outcome
        // list is checked right after startLoginFlow returns, so the callback must already have
        // run.
        newton.userLogout();
        List<String> outcome = new ArrayList<>();
        newton.getLoginBuilder().setCustomID("player-8").setOnFlowCompleteCallback(new IBasicResponse() {
            public void onSuccess() {
                outcome.add("success");
            }

            public void onFailure(NewtonError error) {
                outcome.add(error.getMessage());
            }
        }).getCustomLoginFlow().startLoginFlow();
        assertEquals(List.of("success"), outcome);
    }

    @Test
    public void aCustomLoginNeedsAnId() {
        // Without setCustomID, asking for the custom login flow throws LoginBuilderException.
        assertThrows(LoginBuilderException.class, () -> Newton.getSharedInstance().getLoginBuilder().getCustomLoginFlow());
    }
}
