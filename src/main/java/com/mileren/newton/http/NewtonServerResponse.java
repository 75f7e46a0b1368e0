package com.mileren.newton.http;

/**
 * A 2xx answer of the Newton server.
 */
public class NewtonServerResponse {

    private final int code;

    public NewtonServerResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
