/*
 * Holds one process-wide Newton that getSharedInstanceWithConfig builds and getSharedInstance
 * returns. The constructor builds the device helpers, the persisted status, the server connector,
 * the event queue and the internal-event builder, in that order. It then installs the crash
 * handler. Configuring again tears down the old instance's queue before replacing it. Events and
 * login flows made here all share this instance's status and queue. As a result, each
 * reconfiguration starts a new session id.
 */
package com.mileren.newton;

import android.content.Context;

import com.mileren.newton.events.BaseEvent;
import com.mileren.newton.events.EventType;
import com.mileren.newton.exceptions.NewtonException;
import com.mileren.newton.exceptions.NewtonNotInitializedException;
import com.mileren.newton.http.NewtonConnector;
import com.mileren.newton.oauth.flows.LoginBuilder;
import com.mileren.newton.queue.EventQueueManager;

/**
 * Entry point of the Newton analytics SDK.
 */
public class Newton {

    /** path of the crash reports on the Newton server */
    static final String CRASH_REPORT_PATH = "/crash/report";

    private static Newton sharedInstance = null;

    private final NewtonUtils newtonUtils;
    private final NewtonStatus newtonStatus;
    private final NewtonInternalEvents newtonEvents;
    private final EventQueueManager queueManager;

    private Newton(Context context, String secret) {
        newtonUtils = new NewtonUtils(context);
        newtonStatus = new NewtonStatus(context);
        NewtonConnector connector = new NewtonConnector(context.getPackageName(), secret, newtonUtils);
        queueManager = new EventQueueManager(context, connector, newtonUtils);
        newtonEvents = new NewtonInternalEvents(newtonStatus);
        // This is null when the manifest has no SERVER_URL meta-data. The crash handler then gets
        // a null URL rather than "null/crash/report".
        String baseUrl = connector.getBaseUrl();
        // set up again, Newton keeps the handler it installed rather than wrapping it in another
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler))
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(context, baseUrl == null ? null : baseUrl + CRASH_REPORT_PATH, null, newtonUtils));
    }

    /**
     * Sets up the shared instance for this app; the key is the app's secret.
     */
    public static Newton getSharedInstanceWithConfig(Context context, String key) {
        // Stops the replaced instance's queue timer and consumer, so only the newest manager keeps
        // consuming.
        if (sharedInstance != null) sharedInstance.queueManager.tearDown();
        // The application context is kept, so the singleton never holds on to the activity it was
        // configured from.
        sharedInstance = new Newton(context.getApplicationContext(), key);
        return sharedInstance;
    }

    public static Newton getSharedInstance() throws NewtonNotInitializedException {
        // Every instance method is reached through here, so any use before configuration fails
        // fast.
        if (sharedInstance == null) {
            throw new NewtonNotInitializedException("Newton is not initialized: call getSharedInstanceWithConfig first");
        }
        return sharedInstance;
    }

    public LoginBuilder getLoginBuilder() {
        return new LoginBuilder(queueManager, newtonStatus, newtonEvents, newtonUtils);
    }

    /**
     * Queues a custom event.
     */
    public void sendEvent(String name, SimpleObject data) throws NewtonException {
        // The event takes the current session and installation ids. The null callback means the
        // caller learns nothing of delivery.
        queueManager.addEvent(new BaseEvent(name, data, EventType.CUSTOM, newtonStatus.getSessionId(), newtonStatus.getInstallationId()), null);
    }

    public void userLogout() {
        newtonStatus.userLogout();
    }
}
