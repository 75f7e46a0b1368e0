/*
 * Collects the settings for the login flows: a custom id and a completion callback. Each get
 * method reads them at that moment. Setters called later do not change flows already made. Every
 * flow shares the builder's queue, status and event builder.
 */
package com.mileren.newton.oauth.flows;

import android.app.Activity;

import com.mileren.newton.NewtonInternalEvents;
import com.mileren.newton.NewtonStatus;
import com.mileren.newton.NewtonUtils;
import com.mileren.newton.exceptions.LoginBuilderException;
import com.mileren.newton.exceptions.OAuthException;
import com.mileren.newton.interfaces.IBasicResponse;
import com.mileren.newton.queue.EventQueueManager;

/**
 * Makes the login flows, each told of its outcome through the IBasicResponse given here.
 */
public class LoginBuilder {

    private final EventQueueManager queueManager;
    private final NewtonStatus newtonStatus;
    private final NewtonInternalEvents newtonEvents;
    private final NewtonUtils newtonUtils;
    private String customId = null;
    /**
     * This stays null unless it is set; flows then report their outcome to no one.
     */
    private IBasicResponse response = null;

    public LoginBuilder(EventQueueManager queueManager, NewtonStatus newtonStatus, NewtonInternalEvents newtonEvents, NewtonUtils newtonUtils) {
        this.queueManager = queueManager;
        this.newtonStatus = newtonStatus;
        this.newtonEvents = newtonEvents;
        this.newtonUtils = newtonUtils;
    }

    public LoginBuilder setCustomID(String customId) {
        this.customId = customId;
        return this;
    }

    public LoginBuilder setOnFlowCompleteCallback(IBasicResponse response) {
        this.response = response;
        return this;
    }

    public CustomLoginFlow getCustomLoginFlow() throws LoginBuilderException {
        // The id must be set first. An empty string still passes this check.
        if (customId == null) throw new LoginBuilderException("No custom id set: call setCustomID first");
        return new CustomLoginFlow(queueManager, newtonStatus, newtonEvents, customId, response);
    }

    public FacebookLoginFlow getFacebookLoginFlow(Activity activity) throws OAuthException {
        // OAuthException comes from the flow's constructor, which is given the activity.
        return new FacebookLoginFlow(queueManager, newtonStatus, newtonEvents, newtonUtils, response, activity);
    }
}
