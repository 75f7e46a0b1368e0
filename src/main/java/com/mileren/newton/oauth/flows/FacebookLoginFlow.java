/*
 * Runs a Facebook login for the Newton SDK. startLoginFlow launches LoginActivity for a result
 * with the login request code. Once that activity holds a Facebook access token, it calls
 * concludeFlow(String), which posts the token to the OAuth login endpoint. A successful reply
 * stores the session and autologin tokens in NewtonStatus, sends an identify event and ends the
 * flow, while any failure ends the flow with a NewtonError. startLogoutFlow launches the same
 * activity with the logout intent instead.
 */
package com.mileren.newton.oauth.flows;

import android.app.Activity;

import com.mileren.newton.Log;
import com.mileren.newton.NewtonError;
import com.mileren.newton.NewtonInternalEvents;
import com.mileren.newton.NewtonStatus;
import com.mileren.newton.NewtonUtils;
import com.mileren.newton.exceptions.NewtonException;
import com.mileren.newton.exceptions.OAuthException;
import com.mileren.newton.exceptions.UserAlreadyLoggedException;
import com.mileren.newton.http.IConnectorCallback;
import com.mileren.newton.http.NewtonServerJsonResponse;
import com.mileren.newton.http.NewtonServerResponse;
import com.mileren.newton.http.endpoint.NewtonEndpointType;
import com.mileren.newton.interfaces.IBasicResponse;
import com.mileren.newton.queue.EventQueueManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginFlow extends BaseLoginFlow implements ILoginFlow {

    private static String TAG = FacebookLoginFlow.class.getCanonicalName();
    private Activity activity = null;
    private NewtonUtils newtonUtils = null;

    /**
     * Request codes handed to startActivityForResult, so the hosting activity's result callback
     * can tell a login result from a logout result.
     */
    private static final int _loginRequestId = 10002;
    private static final int _logoutRequestId = 10003;

    protected FacebookLoginFlow(EventQueueManager queueManager, NewtonStatus newtonStatus, NewtonInternalEvents newtonEvents, NewtonUtils newtonUtils, IBasicResponse _response, Activity parentActivity) throws OAuthException {
        //with no OauthTokens
        super(queueManager, newtonStatus, newtonEvents, null, _response);
        this.activity = parentActivity;
        this.newtonUtils = newtonUtils;
        // The tag is a static field of BaseLoginFlow, so building this flow makes base-class log
        // lines carry this class's simple name from then on.
        BaseLoginFlow.TAG = FacebookLoginFlow.class.getSimpleName();
    }

    public void startLogoutFlow() {
        Log.v(TAG, "startLogoutFlow");
        // No logout result comes back through this flow: for a logout request LoginActivity only
        // logs when it notifies the engine, and it tells Newton about the logout separately.
        activity.startActivityForResult(LoginActivity.getLogoutRequestIntent(activity), getLogoutRequestId());
    }

    @Override
    public void startLoginFlow() {
        // Base-class setup runs before LoginActivity is launched for the Facebook login.
        super.startLoginFlow();
        activity.startActivityForResult(LoginActivity.getLoginRequestIntent(activity), getLoginRequestId());
    }


    /**
     * Checks that all conditions are satisfied before starting login flow
     * @throws NewtonException an exception with internal error
     * @throws UserAlreadyLoggedException
     * @throws OAuthException
     */
    @Override
    protected void checkConditions() throws NewtonException, UserAlreadyLoggedException, OAuthException {
        // The checks run in order and the first failure throws. A null activity is reported before
        // any SDK or manifest check, and the application id is looked up as manifest metadata.
        super.checkConditions();
        if (activity == null) {
            throw new OAuthException("Invalid activity! Must me an activity! (" + activity + ")");
        }
        if (!newtonUtils.isFacebookSDKAvailable()) throw new OAuthException("Cannot use this method because Facebook SDK is missing. Please check the documentation.");
        if (!newtonUtils.checkFacebookActivityInManifest(activity)) throw new OAuthException("The Facebook activity for Newton SDK was not declared in the Android Manifest. Please check the documentation.");
        if (newtonUtils.getMetadataFromManifest("com.facebook.sdk.ApplicationId") == null) throw new OAuthException("The Facebook ApplicationId was not declared in the Android Manifest. Please check the Facebook documentation.");
    }

    protected void concludeFlow(final String facebookToken) {
        JSONObject params = new JSONObject();
        // A JSONException here is only logged, and the POST is still sent with whatever fields
        // were already set.
        try {
            params.put("access_token", facebookToken);
            params.put("oauther", OauthProviderAllowed.FACEBOOK.toString());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        //launch POST call and handle the response here
        getConnector().sendAsyncPost(NewtonEndpointType.LOGIN_OAUTH, params, new IConnectorCallback() {
            @Override
            public void onSuccess(NewtonServerResponse response) {
                try {
                    NewtonServerJsonResponse newtonResponse = (NewtonServerJsonResponse) response;
                    // If either token is missing, the user stays logged out and the flow
                    // concludes with the error, with no identify event.
                    getNewtonStatus().setCurrentUserToken(newtonResponse.getResponseBody().getString("session_token"));
                    getNewtonStatus().saveAutologinToken(newtonResponse.getResponseBody().getString("autologin_token"));
                } catch (JSONException je) {
                    Log.e(TAG,je.getMessage());
                    // Clearing the session token here also undoes a session token that was already
                    // stored when only autologin_token was missing.
                    getNewtonStatus().setCurrentUserToken(null);
                    concludeFlow(new NewtonError(je.getMessage()));
                    return;
                }
                // Reached only when both session_token and autologin_token were read and stored.
                sendIdentifyEvent(NewtonLoginFlowType.FACEBOOK);
                concludeFlow();
            }

            @Override
            public void onFailure(NewtonError e) {
                // Connector failures are passed through unchanged to conclude the flow with that
                // error.
                concludeFlow(e);
            }
        });
    }

    public static int getLoginRequestId() {
        return _loginRequestId;
    }

    public static int getLogoutRequestId() {
        return _logoutRequestId;
    }

}
