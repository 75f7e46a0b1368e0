/*
 * Logs the user in at once with an app-given id. The base checks run first. The token is set
 * before the identify event is built, so the event's user_id is that id. Success is then reported.
 */
package com.mileren.newton.oauth.flows;

import com.mileren.newton.NewtonInternalEvents;
import com.mileren.newton.NewtonStatus;
import com.mileren.newton.interfaces.IBasicResponse;
import com.mileren.newton.queue.EventQueueManager;

/**
 * Logs the user in under an id the app gives.
 */
public class CustomLoginFlow extends BaseLoginFlow implements ILoginFlow {

    private final String customId;

    CustomLoginFlow(EventQueueManager queueManager, NewtonStatus newtonStatus, NewtonInternalEvents newtonEvents, String customId, IBasicResponse response) {
        super(queueManager, newtonStatus, newtonEvents, null, response);
        this.customId = customId;
    }

    @Override
    public void startLoginFlow() {
        // If a user is already logged in, this throws, and none of the following steps run or call
        // the response.
        super.startLoginFlow();
        getNewtonStatus().setCurrentUserToken(customId);
        sendIdentifyEvent(NewtonLoginFlowType.CUSTOM);
        concludeFlow();
    }
}
