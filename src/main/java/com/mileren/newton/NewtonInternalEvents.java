package com.mileren.newton;

import com.mileren.newton.events.BaseEvent;
import com.mileren.newton.events.EventType;
import com.mileren.newton.exceptions.NewtonException;
import com.mileren.newton.oauth.flows.NewtonLoginFlowType;

/**
 * Builds the SDK's own events from the current status.
 */
public class NewtonInternalEvents {

    private final NewtonStatus status;

    NewtonInternalEvents(NewtonStatus status) {
        this.status = status;
    }

    /**
     * The identify event of a login: its type and the logged user.
     */
    public BaseEvent getIdentifyEvent(NewtonLoginFlowType loginType) throws NewtonException {
        SimpleObject data = new SimpleObject();
        data.setString("login_type", loginType.toString());
        data.setString("user_id", status.getCurrentUserToken());
        return new BaseEvent("identify", data, EventType.IDENTIFY, status.getSessionId(), status.getInstallationId());
    }
}
