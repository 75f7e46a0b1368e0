/*
 * Holds what every login flow shares. startLoginFlow checks the conditions and registers the flow
 * as running in the static slot of NewtonStatus. Subclasses then set the user, send the identify
 * event through the queue and call a concludeFlow overload. concludeFlow clears the running flow
 * and tells the optional IBasicResponse of success or failure.
 */
package com.mileren.newton.oauth.flows;

import com.mileren.newton.Log;
import com.mileren.newton.NewtonError;
import com.mileren.newton.NewtonInternalEvents;
import com.mileren.newton.NewtonStatus;
import com.mileren.newton.exceptions.NewtonException;
import com.mileren.newton.exceptions.OAuthException;
import com.mileren.newton.exceptions.UserAlreadyLoggedException;
import com.mileren.newton.exceptions.genericException;
import com.mileren.newton.http.NewtonConnector;
import com.mileren.newton.interfaces.IBasicResponse;
import com.mileren.newton.queue.EventQueueManager;

/**
 * What every login flow shares: the start conditions, the running flow in NewtonStatus, the
 * identify event and the conclusion told to the IBasicResponse.
 */
public class BaseLoginFlow implements ILoginFlow {

    protected static String TAG = BaseLoginFlow.class.getSimpleName();

    private final EventQueueManager queueManager;
    private final NewtonStatus newtonStatus;
    private final NewtonInternalEvents newtonEvents;
    private final IBasicResponse response;

    /**
     * oauthTokens: tokens the provider already gave; the flows pass none.
     */
    BaseLoginFlow(EventQueueManager queueManager, NewtonStatus newtonStatus, NewtonInternalEvents newtonEvents, Object oauthTokens, IBasicResponse response) {
        this.queueManager = queueManager;
        this.newtonStatus = newtonStatus;
        this.newtonEvents = newtonEvents;
        this.response = response;
    }

    /**
     * Checks the conditions, any failure thrown as genericException, and becomes the running flow.
     */
    @Override
    public void startLoginFlow() {
        // Any failure, checked or not, reaches the caller as a genericException carrying the
        // original message.
        try {
            checkConditions();
        } catch (Exception e) {
            throw new genericException(e.getMessage());
        }
        // The flow becomes running only after the checks pass.
        NewtonStatus.setRunningLoginFlow(this);
    }

    protected void checkConditions() throws NewtonException, UserAlreadyLoggedException, OAuthException {
        // Subclasses can override this to add their own checks. The logged-in check applies only
        // where they call super.
        if (newtonStatus.isUserLogged()) throw new UserAlreadyLoggedException("A user is already logged in");
    }

    protected NewtonConnector getConnector() {
        return queueManager.getConnector();
    }

    protected NewtonStatus getNewtonStatus() {
        return newtonStatus;
    }

    protected void sendIdentifyEvent(NewtonLoginFlowType type) {
        try {
            // An event that cannot be built is only logged, so the login still goes on without it.
            queueManager.addEvent(newtonEvents.getIdentifyEvent(type), null);
        } catch (NewtonException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    protected void concludeFlow() {
        // The running flow is cleared before the callback, so a callback can start a new flow.
        NewtonStatus.setRunningLoginFlow(null);
        if (response != null) response.onSuccess();
    }

    protected void concludeFlow(NewtonError error) {
        NewtonStatus.setRunningLoginFlow(null);
        if (response != null) response.onFailure(error);
    }
}
