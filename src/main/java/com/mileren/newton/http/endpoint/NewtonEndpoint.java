/*
 * Converts okhttp responses for one endpoint into SDK objects. Success bodies become plain or JSON
 * responses. Failures become NewtonServerError, built from the server's JSON error or from the
 * HTTP reason phrase. Both paths read the body once and close the response.
 */
package com.mileren.newton.http.endpoint;

import com.mileren.newton.exceptions.NewtonException;
import com.mileren.newton.http.NewtonServerError;
import com.mileren.newton.http.NewtonServerJsonResponse;
import com.mileren.newton.http.NewtonServerResponse;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's answers to one endpoint into responses and errors. An error body is
 * {"code": ..., "message": ..., "details": ...}.
 */
public class NewtonEndpoint {

    private final NewtonEndpointType type;

    public NewtonEndpoint(NewtonEndpointType type) {
        this.type = type;
    }

    /**
     * A JSON response where the body holds one, a plain response where it is empty.
     */
    public NewtonServerResponse returnServerResponse(Response response) throws NewtonException {
        try {
            // The body can be read only once, so it is kept in a string.
            String body = response.body().string();
            // A blank body, as in a 204 reply, gives a response with just the code.
            if (body.trim().isEmpty()) return new NewtonServerResponse(response.code());
            // A body that is not a JSON object, such as an array, fails here and becomes a
            // NewtonException.
            return new NewtonServerJsonResponse(response.code(), new JSONObject(body));
        } catch (IOException | JSONException e) {
            throw new NewtonException(type + ": unreadable answer: " + e.getMessage(), e);
        } finally {
            // Closed in every case so the connection is released.
            response.close();
        }
    }

    public NewtonServerError returnServerError(Response response) {
        try {
            JSONObject error = new JSONObject(response.body().string());
            // A missing "message" falls back to the HTTP reason phrase.
            return new NewtonServerError(response.code(), error.optString("message", response.message()),
                    error.optString("code", null), error.optString("details", null));
        } catch (IOException | JSONException e) {
            // An unreadable body gives a message such as "EVENTS_TRACK_BULK: Bad Request".
            return new NewtonServerError(response.code(), type + ": " + response.message(), null, null);
        } finally {
            response.close();
        }
    }
}
