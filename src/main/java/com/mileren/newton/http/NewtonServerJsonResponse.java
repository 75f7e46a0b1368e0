package com.mileren.newton.http;

import org.json.JSONObject;

/**
 * A 2xx answer of the Newton server with a JSON body.
 */
public class NewtonServerJsonResponse extends NewtonServerResponse {

    private final JSONObject responseBody;

    public NewtonServerJsonResponse(int code, JSONObject responseBody) {
        super(code);
        this.responseBody = responseBody;
    }

    public JSONObject getResponseBody() {
        return responseBody;
    }
}
