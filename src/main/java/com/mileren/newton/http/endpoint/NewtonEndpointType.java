package com.mileren.newton.http.endpoint;

/**
 * The Newton server's endpoints, with their paths.
 */
public enum NewtonEndpointType {
    LOGIN_OAUTH("/login/oauth"),
    EVENTS_TRACK_BULK("/events/track/bulk");

    private final String path;

    NewtonEndpointType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
