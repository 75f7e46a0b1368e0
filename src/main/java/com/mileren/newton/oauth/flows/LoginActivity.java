/*
 * Hosts the Facebook SDK login and logout inside a short-lived activity that FacebookLoginFlow
 * starts with an intent whose ".action" extra selects the mode. onCreate initialises the SDK and
 * registers a LoginManager callback on its CallbackManager. It then either logs out, reuses a
 * locally stored access token, or asks Facebook for read permission. Each path ends in setResult
 * plus finish, with the login state, provider and token as extras. notifyNewtonSharedInstance then
 * hands the token or an error to the running FacebookLoginFlow. Login state and the token are
 * static, so they persist across instances of this activity within the process.
 */
package com.mileren.newton.oauth.flows;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mileren.newton.Log;
import com.mileren.newton.Newton;
import com.mileren.newton.NewtonError;
import com.mileren.newton.NewtonStatus;
import com.mileren.newton.exceptions.NewtonException;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity used to handle authentication process using Facebook
 * this activity can be launched with the intents returned by the
 * static methods getLoginRequestIntent and getLogoutRequestIntent
 *
 */

public class LoginActivity extends Activity {

    private static final String TAG = LoginActivity.class.getCanonicalName();
    /**
     * Guards notifyNewtonSharedInstance so that a second notify from the same activity instance is
     * ignored. onCreate and onDestroy both clear it.
     */
    private static final AtomicBoolean engineNotified= new AtomicBoolean(false);
    private static final String PERMISSIONS = "public_profile";          //default

    private static boolean _is_logged = false;
    /**
     * Set only when login reuses a stored token. It is cleared by logout, or by isAlreadyLogged
     * whenever _is_logged is false.
     */
    private static boolean _is_already_logged = false;
    private static String _fb_access_token = null;
    private CallbackManager callbackManager = null;

    /**
     * Required for Facebook login management
     */
    private AccessTokenTracker accessTokenTracker = null;


    /**
     * Override of the onActivity result. Will be invoked by Facebook SDK
     * and delegate to the CallbackManager of Facebook the operation needed
     * @param requestCode   the original request code
     * @param resultCode    result of the FB process (OK/CANCEL/...)
     * @param data          original data received by the activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        Log.v(TAG,"onActivityResult --- requestCode="+requestCode+", responseCode="+resultCode+", data="+data);
        // Facebook's login screen reports back through this activity's result, and the
        // CallbackManager routes it to the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG,"onDestroy()");
        // Cleared so that a later instance of this activity can notify the engine again.
        engineNotified.set(false);
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG,"onCreate");
        engineNotified.set(false);
        // The SDK and CallbackManager must be ready before the callback is registered and before
        // any login or logout starts below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Only logs token changes; tracking is stopped in onDestroy.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Log.v(TAG, "onCurrentAccessTokenChanged: "+" oldAccessToken="+oldAccessToken+", currentAccessToken="+currentAccessToken);
            }
        };

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.v(TAG,"onSuccess");
                setAccessToken(loginResult.getAccessToken().getToken());
                // The login state follows whether a token string was obtained from the login
                // result.
                _is_logged = getAccessToken()!=null;
                setResultAndQuit();
            }

            @Override
            public void onCancel() {
                Log.v(TAG,"onCancel");
                _is_logged = false;
                setResultKOAndQuit();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.v(TAG,"onError");
                // Any exception thrown while logging, such as a null cause, is swallowed so that
                // the cancelled result is still set.
                try {
                    Log.v(TAG, exception.getCause().toString());
                } catch (Exception ee) {}
                _is_logged = false;
                setResultKOAndQuit();
            }
        });

        /*
         * use this to verify that an intent passed to the activity is a request for logout..
         */
        if (isLogoutRequest()) {
            _invoke_logout();
        } else {

            //if we are here, will make login or reuse local stored access token (native FacebookSDK behaviour)
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // A stored token skips the Facebook dialog and is reused whether or not it has
            // expired; expiry is only logged. With neither action and no stored token, onCreate
            // starts nothing.
            if (accessToken!=null) {
                Log.v(TAG, "onCreate: found local access token ["+accessToken+"]");
                Log.v(TAG, "onCreate: access token: isExpired: "+accessToken.isExpired());
                setAccessToken(accessToken.getToken());
                _is_logged = getAccessToken() != null;
                // Only this reuse path sets the already-logged flag; the dialog path leaves it as
                // it was.
                if (_is_logged) _is_already_logged = true;
                Log.v(TAG, "onCreate: access token: _is_logged: "+_is_logged);
                setResultAndQuit();
                return;
            }

            if (isLoginRequest()) {
                _invoke_login();
            }
        }
    }

    private void _invoke_login() {
        // Posted to the main looper with a 10 ms delay, so the login starts only after onCreate
        // has returned.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG,"_invoke_login");
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList(PERMISSIONS));
            }
        }, 10L);
    }

    private void _invoke_logout() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG,"_invoke_logout");
                // The disconnection runs asynchronously. The OK result is set and the activity
                // finishes without waiting for the Graph reply.
                disconnectFromFacebook();
                _is_logged = false;
                _is_already_logged = false;
                setAccessToken(null);
                setResultOKAndQuit();
            }
        }, 10L);
    }

    final GraphRequest.GraphJSONObjectCallback onUserInfo = new GraphRequest.GraphJSONObjectCallback() {
        @Override
        public void onCompleted(JSONObject object, GraphResponse response) {
            Log.v(TAG,"onUserInfo completed.");
            try {
                String id = object.getString("id");
                String name = object.getString("name");
                Log.v(TAG,"id="+id+", name="+name);
                _is_logged = id.length()>1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setResultAndQuit();
        }
    };

    private void _invoke_get_fb_userinfo_async(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                onUserInfo);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name");
        request.setParameters(parameters);
        request.executeAsync();
    }


    private Intent buildParameters() {
        Intent data = new Intent();
        // Extras read by the caller: login state, reuse flag, provider name and the token, which
        // may be null.
        data.putExtra(".is_logged", isFacebookLogged());
        data.putExtra(".is_already_logged", isAlreadyLogged());
        data.putExtra(".oauth_provider", NewtonLoginFlowType.FACEBOOK.toString());
        data.putExtra(".oauth_access_token", getAccessToken());
        return data;
    }

    /**
     * The result code comes from _is_logged: true gives RESULT_OK and false gives RESULT_CANCELED,
     * and both carry the same extras.
     */
    private void setResultAndQuit() {
        if (_is_logged) {
            setResultOKAndQuit();
        } else {
            setResultKOAndQuit();
        }
    }

    private void setResultOKAndQuit() {
        Log.v(TAG,"setResultOKAndQuit --- Login/Logout success");
        // The result is set before finish so that the caller receives it. Notification follows
        // finish, so the flow is concluded while the activity is already finishing.
        setResult(RESULT_OK, buildParameters());
        finish();
        notifyNewtonSharedInstance();

    }

    private void setResultKOAndQuit() {
        Log.v(TAG,"setResultKOAndQuit --- Login/Logout failed");
        setResult(RESULT_CANCELED, buildParameters());
        finish();
        notifyNewtonSharedInstance();
    }

    private void notifyNewtonSharedInstance() {
        try {
            // Called only to check that a shared Newton instance exists; if it throws, the flow is
            // never concluded.
            Newton.getSharedInstance();
        } catch (NewtonException ne) {
            Log.e(TAG,"notifyNewtonSharedInstance:: no valid instance of Newton was found!");
            return;
        }
        if (engineNotified.get()) {
            Log.v(TAG,"notifyNewtonSharedInstance:: already notified!");
            return;
        }
        engineNotified.set(true);
        // The running flow is cast to FacebookLoginFlow, and the cast throws if it is any other
        // type.
        FacebookLoginFlow loginFlow = (FacebookLoginFlow) NewtonStatus.getRunningLoginFlowFromActivity();
        Log.v(TAG, "notifyNewtonSharedInstance");
        if (isLoginRequest()) {
            // The reused-token case and the fresh-login case both pass the token to concludeFlow.
            // A false login state becomes a cancellation error instead.
            if (isFacebookLogged()) {
                if (isAlreadyLogged()) {
                    loginFlow.concludeFlow(getAccessToken());
                } else {
                    loginFlow.concludeFlow(getAccessToken());
                }
            } else {
                NewtonError ne = new NewtonError("RequestParam Canceled by the User");
                loginFlow.concludeFlow(ne);
            }
        } else if (isLogoutRequest()) {
            //TODO: trigger specific callback for logout ?
            Log.v(TAG,"triggerLogoutEvent --- callback intentionally not invoked. TBD");
        }
    }

    private boolean isFacebookLogged() {
        Log.v(TAG,"isFacebookLogged: "+_is_logged);
        return _is_logged;
    }

    private boolean isAlreadyLogged() {
        Log.v(TAG,"isAlreadyLogged: "+_is_already_logged);
        //just in case....
        if (_is_already_logged && !_is_logged) {
            Log.w(TAG,"isAlreadyLogged: resetting status because not logged. Please check the code..");
            _is_already_logged = false;
        }
        return _is_already_logged;
    }

    private boolean isLoginRequest() {
        boolean retval = false;
        // The mode comes from the ".action" string extra. A missing intent, a missing extra or any
        // other value gives false.
        Intent startingIntent = getIntent();
        if (startingIntent!=null) {
            String action = startingIntent.getStringExtra(".action");
            if (action!=null && action.equals("make-login")) retval=true;
        }
        Log.v(TAG,"isLoginRequest: "+retval);
        return retval;
    }

    private boolean isLogoutRequest() {
        boolean retval = false;
        Intent startingIntent = getIntent();
        if (startingIntent!=null) {
            String action = startingIntent.getStringExtra(".action");
            if (action!=null && action.equals("make-setAnonymousToken")) retval=true;
        }
        Log.v(TAG,"isLogoutRequest: "+retval);
        return retval;
    }

    public static Intent getLoginRequestIntent(Activity parentActivity) {
        return makeOAuthRequestIntent(parentActivity, "make-login");
    }

    public static Intent getLogoutRequestIntent(Activity parentActivity) {
        return makeOAuthRequestIntent(parentActivity, "make-setAnonymousToken");
    }

    private static Intent makeOAuthRequestIntent(Activity parentActivity, String action) {
        String targetClassName = LoginActivity.class.getName();
        Intent retval = new Intent();
        retval.putExtra(".action", action);
        // An explicit component intent that targets this class within the caller's package; the
        // action extra is its only payload.
        retval.setComponent(new ComponentName(parentActivity, targetClassName));
        return retval;
    }

    private void setAccessToken(String token) {
        _fb_access_token = token;
    }

    private String getAccessToken() {
        return _fb_access_token;
    }

    private static void disconnectFromFacebook() {

        Log.v(TAG,"disconnectFromFacebook: making disconnection..");
        // With no current token there is nothing to revoke, so neither the local logOut nor the
        // Newton logout is called.
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.v(TAG,"disconnectFromFacebook::already logged out");
            return;
        }

        // A DELETE on /me/permissions/ revokes the app's permissions. Only when Facebook reports
        // no error does this log out locally and tell Newton.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                Log.v(TAG,"disconnectFromFacebook::onCompleted:: graphResponse="+graphResponse);
                if(graphResponse.getError() == null){
                    LoginManager.getInstance().logOut();
                    notify_logout_to_newton();
                }else {
                    Log.e(TAG, graphResponse.getError().getErrorMessage());
                }
            }
        }).executeAsync();
    }

    private static void notify_logout_to_newton() {
        try {
            // A missing Newton instance is only logged; by then the Facebook logout has already
            // happened.
            Newton.getSharedInstance().userLogout();
        } catch (NewtonException ne) {
            Log.e(TAG, "notify_logout_to_newton:: no valid instance of Newton was found!");
        }
    }
}
