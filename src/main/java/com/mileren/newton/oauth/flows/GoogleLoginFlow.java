/*
 * Placeholder for a Google login flow. It is built through the base constructor with no OAuth
 * tokens, and starting it always throws a genericException, so no Google login is ever attempted.
 */
package com.mileren.newton.oauth.flows;

import com.mileren.newton.NewtonInternalEvents;
import com.mileren.newton.NewtonStatus;
import com.mileren.newton.exceptions.OAuthException;
import com.mileren.newton.exceptions.genericException;
import com.mileren.newton.interfaces.IBasicResponse;
import com.mileren.newton.queue.EventQueueManager;

public class GoogleLoginFlow extends BaseLoginFlow implements ILoginFlow {

    private static String TAG = GoogleLoginFlow.class.getCanonicalName();

    public GoogleLoginFlow(EventQueueManager queueManager, NewtonStatus newtonStatus, NewtonInternalEvents newtonEvents, IBasicResponse _response) throws OAuthException {
        //with no OauthTokens
        super(queueManager, newtonStatus, newtonEvents, null, _response);
    }

    /**
     * Google login is not supported yet: always throws
     */
    @Override
    public void startLoginFlow() {
        // genericException is unchecked, since startLoginFlow declares no throws clause, so
        // callers only see it at runtime.
        throw new genericException("Method not implemented yet");
    }
}
