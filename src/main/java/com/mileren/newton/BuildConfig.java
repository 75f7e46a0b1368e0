package com.mileren.newton;

/**
 * Build-time settings of the Newton SDK.
 */
public final class BuildConfig {
    /** connect, read and write timeout of the HTTP client, in milliseconds */
    public static final Integer CONNECTION_TIMEOUT = 10000;
    /** offline consume attempts that still re-arm the queue timer */
    public static final int QUEUE_NO_NETWORK_MAX_ATTEMPTS = 5;
    /** most events sent in one bulk request */
    public static final int HTTPCLIENT_MAX_EVENTS_ACCEPTED = 20;
    /** least time between two queued events, in milliseconds: 0 keeps back-to-back events */
    public static final long ADD_TO_QUEUE_MIN_TRESHOLD = 0;
    /** how long queued events may wait before they are sent without a full block, in milliseconds */
    public static final long QUEUE_VALIDITY_TIME = 10000;
}
