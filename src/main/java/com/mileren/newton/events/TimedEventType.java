package com.mileren.newton.events;

/**
 * Phases of a timed event.
 */
public enum TimedEventType {
    START,
    STOP,
    BEAT
}
