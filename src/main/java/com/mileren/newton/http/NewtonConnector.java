package com.mileren.newton.http;

import com.mileren.newton.NewtonUtils;
import com.mileren.newton.http.endpoint.NewtonEndpoint;
import com.mileren.newton.http.endpoint.NewtonEndpointType;

/**
 * Sends signed JSON requests to the Newton server, whose base URL is the manifest's
 * meta-data {@link #SERVER_URL}.
 */
public class NewtonConnector {

    public static final String SERVER_URL = "com.mileren.newton.SERVER_URL";
    public static final String DISTRIBUTION_GROUP = "com.mileren.newton.DISTRIBUTION_GROUP";

    private final String applicationId;
    private final String secret;
    private final NewtonUtils newtonUtils;
    private final IPawn iPawn;
    private final HttpComponent httpComponent = new HttpComponent();

    public NewtonConnector(String applicationId, String secret, NewtonUtils newtonUtils) {
        this.applicationId = applicationId;
        this.secret = secret;
        this.newtonUtils = newtonUtils;
        iPawn = new IPawn(newtonUtils.getMetadataFromManifest(DISTRIBUTION_GROUP));
        httpComponent.setContentType("application/json; charset=utf-8");
    }

    public String getBaseUrl() {
        return newtonUtils.getMetadataFromManifest(SERVER_URL);
    }

    /**
     * Posts body (a JSONObject or a JSONArray) to the endpoint; the callback gets the outcome on
     * the HTTP client's thread.
     */
    public synchronized void sendAsyncPost(NewtonEndpointType endpoint, Object body, IConnectorCallback callback) {
        String url = getBaseUrl() + endpoint.getPath();
        String json = body.toString();
        httpComponent.addHeader("Authorization", iPawn.getAuthorization(applicationId, secret, url, json));
        httpComponent.post(url, json, new NewtonEndpoint(endpoint), callback);
    }
}
