/*
 * Tracks who and what is running. A random installation id is written to private preferences on
 * first construction and read back afterwards, so it outlives restarts. A new session id is drawn
 * for every instance. The current user token lives only in memory. The autologin token is
 * persisted until logout. The login flow awaiting LoginActivity is kept in a static field, shared
 * by every instance.
 */
package com.mileren.newton;

import android.content.Context;
import android.content.SharedPreferences;

import com.mileren.newton.oauth.flows.BaseLoginFlow;

import java.util.UUID;

/**
 * Session, installation and user state of the SDK.
 */
public class NewtonStatus {

    private static final String PREFERENCES = "newton_status";
    private static final String INSTALLATION_ID = "installation_id";
    private static final String AUTOLOGIN_TOKEN = "autologin_token";

    /** the login flow waiting for LoginActivity's result */
    private static BaseLoginFlow runningLoginFlow = null;

    private final SharedPreferences preferences;
    private final String sessionId = UUID.randomUUID().toString();
    private String currentUserToken = null;

    NewtonStatus(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Only a missing key is filled, so the first id stays for the life of the app's data.
        if (!preferences.contains(INSTALLATION_ID)) {
            preferences.edit().putString(INSTALLATION_ID, UUID.randomUUID().toString()).apply();
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getInstallationId() {
        return preferences.getString(INSTALLATION_ID, null);
    }

    public String getCurrentUserToken() {
        return currentUserToken;
    }

    public void setCurrentUserToken(String token) {
        currentUserToken = token;
    }

    /**
     * Logged in means only that a token is set. setCurrentUserToken(null) therefore logs out in
     * memory but keeps the saved autologin token.
     */
    public boolean isUserLogged() {
        return currentUserToken != null;
    }

    public void saveAutologinToken(String token) {
        preferences.edit().putString(AUTOLOGIN_TOKEN, token).apply();
    }

    /**
     * Clears both the in-memory token and the persisted autologin token.
     */
    void userLogout() {
        currentUserToken = null;
        preferences.edit().remove(AUTOLOGIN_TOKEN).apply();
    }

    public static BaseLoginFlow getRunningLoginFlowFromActivity() {
        return runningLoginFlow;
    }

    /**
     * This is static, so a flow started through one Newton instance stays visible after
     * reconfiguration.
     */
    public static void setRunningLoginFlow(BaseLoginFlow flow) {
        runningLoginFlow = flow;
    }
}
