package com.mileren.newton.events;

/**
 * Kinds of event sent to the Newton server.
 */
public enum EventType {
    CUSTOM,
    IDENTIFY,
    PUSH_RECEIVED,
    TIMED
}
