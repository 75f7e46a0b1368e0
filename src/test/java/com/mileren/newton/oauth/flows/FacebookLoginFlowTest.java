/*
 * Robolectric tests of FacebookLoginFlow against NewtonTestServer. setUp clears any Facebook
 * token, starts a game activity as parent and builds a flow whose callback puts "success", or
 * "failure: " plus the message, onto a queue. Starting the flow asks the parent to start
 * LoginActivity for a result. The helpers build that activity from the recorded intent and answer
 * Facebook's login screen. After that the flow calls the server's oauth login and reports through
 * the callback.
 */
package com.mileren.newton.oauth.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.mileren.newton.Newton;
import com.mileren.newton.NewtonError;
import com.mileren.newton.NewtonTestServer;
import com.mileren.newton.exceptions.genericException;
import com.mileren.newton.interfaces.IBasicResponse;
import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginFlowTest {

    @Rule
    public NewtonTestServer newton = new NewtonTestServer();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests poll this queue with a five-second timeout, so a callback that arrives later or on
     * another thread still reaches them.
     */
    private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
    private Activity parent;
    private FacebookLoginFlow flow;

    @Before
    public void setUp() throws Exception {
        // Clears the Facebook token so each test starts logged out of Facebook.
        AccessToken.setCurrentAccessToken(null);
        parent = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        flow = Newton.getSharedInstance().getLoginBuilder().setOnFlowCompleteCallback(new IBasicResponse() {
            public void onSuccess() {
                outcomes.add("success");
            }

            public void onFailure(NewtonError error) {
                outcomes.add("failure: " + error.getMessage());
            }
        }).getFacebookLoginFlow(parent);
    }

    /** Starts the LoginActivity the flow asked for and lets its Facebook step run. */
    private LoginActivity loginActivity() {
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        // Advances the main looper by 10 ms so work LoginActivity posted there runs before a
        // helper looks for the screen it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return login;
    }

    /** Plays Facebook's login screen, answering with resultCode. */
    private LoginActivity login(int resultCode) {
        LoginActivity login = loginActivity();
        Intent screen = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.LOGIN_SCREEN, screen.getAction());
        // Delivers resultCode for the screen's request with an empty intent, as if the user had
        // finished or cancelled the screen.
        shadowOf(login).receiveResult(screen, resultCode, new Intent());
        return login;
    }

    @Test
    public void aFacebookLoginGetsNewtonTokensAndIdentifiesTheUser() throws Exception {
        // This body answers the oauth request; its two tokens are checked below.
        newton.server.enqueue(new MockResponse().setBody("{\"session_token\":\"s-1\",\"autologin_token\":\"a-1\"}"));
        flow.startLoginFlow();
        LoginActivity login = login(Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra(".is_logged", false));
        assertEquals("success", outcomes.poll(5, TimeUnit.SECONDS));

        RecordedRequest oauth = newton.take();
        assertEquals("/login/oauth", oauth.getPath());
        JSONObject body = new JSONObject(oauth.getBody().readUtf8());
        // The oauth body must carry the current Facebook token and the FACEBOOK oauther, and the
        // answer's autologin token must be stored in the newton_status preferences.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), body.getString("access_token"));
        assertEquals("FACEBOOK", body.getString("oauther"));
        assertEquals("a-1", app.getSharedPreferences("newton_status", 0).getString("autologin_token", null));

        JSONArray events = newton.sentEvents();
        // The identify event must be last in the bulk request, with the Newton session token as
        // its user id.
        JSONObject identify = events.getJSONObject(events.length() - 1);
        assertEquals("identify", identify.getString("name"));
        assertEquals("FACEBOOK", identify.getJSONObject("custom_data").getString("login_type"));
        assertEquals("s-1", identify.getJSONObject("custom_data").getString("user_id"));
    }

    @Test
    public void aCanceledLoginFails() throws Exception {
        flow.startLoginFlow();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login(Activity.RESULT_CANCELED)).getResultCode());
        // A cancelled screen must make LoginActivity return RESULT_CANCELED and the flow report a
        // failure with exactly this message.
        assertEquals("failure: RequestParam Canceled by the User", outcomes.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aServerErrorFailsTheLogin() throws Exception {
        // The 400 answer's message field must become the failure message.
        newton.server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":\"MISSING_TOKEN\",\"message\":\"no access token\"}"));
        flow.startLoginFlow();
        login(Activity.RESULT_OK);
        assertEquals("failure: no access token", outcomes.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void logoutRevokesFacebookAndEndsTheNewtonUser() throws Exception {
        // A Facebook token and a custom login are set up first so logout has both to undo. The
        // closing login for another id would throw if the user were still logged in.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1"));
        Newton.getSharedInstance().getLoginBuilder().setCustomID("player-7").getCustomLoginFlow().startLoginFlow();
        flow.startLogoutFlow();
        LoginActivity logout = loginActivity();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
        assertNull(AccessToken.getCurrentAccessToken());
        Newton.getSharedInstance().getLoginBuilder().setCustomID("player-8").getCustomLoginFlow().startLoginFlow();
    }

    @Test
    public void aFailedConditionStopsTheFlowBeforeLoginActivity() {
        // Removing the Facebook application id from the manifest metadata makes startLoginFlow
        // throw before it requests any LoginActivity.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .remove("com.facebook.sdk.ApplicationId");
        assertThrows(genericException.class, flow::startLoginFlow);
        assertNull(shadowOf(parent).getNextStartedActivityForResult());
    }
}
