package com.mileren.newton.http;

import com.mileren.newton.BuildConfig;
import com.mileren.newton.Log;
import com.mileren.newton.NewtonError;
import com.mileren.newton.NewtonUtils;
import com.mileren.newton.exceptions.NewtonException;
import com.mileren.newton.http.endpoint.NewtonEndpoint;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * This class leverages OKHttp library to perform requests over network
 */
class HttpComponent {

    /* CLASS FIELDS */

    private static OkHttpClient okHttpClient;
    private static final String TAG = HttpComponent.class.getCanonicalName();

    /**
     * Not read by the code shown in this class.
     */
    private static String NEWTON_DOMAIN = "newton.pm";


    /* DATA MEMBERS*/

    private NewtonUtils newtonUtils = null;
    private String content_type = null;
    /**
     * Keyed case-sensitively, so "Accept" and "accept" are stored and sent as two separate
     * headers.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();

    HashMap<String, String> getHeaders() {
        return headers;
    }


    /* METHODS */

    /**
     * Class Constructor
     */
    HttpComponent() {

        // The client is static but rebuilt by every constructor, so the latest HttpComponent sets
        // the client for all instances.
        OkHttpClient.Builder okHttpClient_builder =
                new OkHttpClient.Builder()
                        .followRedirects(true)
                        .followSslRedirects(true)
                        .connectTimeout(BuildConfig.CONNECTION_TIMEOUT.intValue(), TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .readTimeout(BuildConfig.CONNECTION_TIMEOUT.intValue(), TimeUnit.MILLISECONDS)
                        .writeTimeout(BuildConfig.CONNECTION_TIMEOUT.intValue(), TimeUnit.MILLISECONDS);

        // As a network interceptor it runs once per hop, so redirects followed here pass through
        // it too.
        okHttpClient_builder.addNetworkInterceptor(new NetworkInterceptor());

        okHttpClient = okHttpClient_builder.build();
    }

    /**
     * set request content_type
     *
     * @param content_type
     */
    public void setContentType(String content_type) {
        // Stores the normalised form; input that cannot be parsed clears content_type instead of
        // keeping the old value.
        MediaType mediaType = MediaType.parse(content_type);
        if (mediaType != null) {
            this.content_type = mediaType.toString();
        } else this.content_type = null;
    }

    /**
     * get request content_type
     *
     * @return content_type
     */
    String getContentType() {
        return content_type;
    }

    /**
     * @param key   header key
     * @param value header value
     */
    public void addHeader(String key, String value) {

        if (headers == null) {
            headers = new HashMap<>();
        }
        // A repeated key replaces the earlier value rather than adding a second header.
        if (headers.containsKey(key)) {
            headers.remove(key);
        }
        headers.put(key, value);
    }

    /**
     * Blocks the calling thread; the caller owns the Response and must close it.
     */
    public Response syncPost(String url, String body) throws IOException {
        Request request = preparePostRequest(url, body);
        return okHttpClient.newCall(request).execute();
    }

    /**
     * Blocks the calling thread; the caller owns the Response and must close it.
     */
    public Response syncGet(String url) throws IOException {
        Request request = prepareGetRequest(url);
        return okHttpClient.newCall(request).execute();
    }

    /**
     * postData to the server a given api endpoint and a related json
     *
     * @param url      aimed endpoint url
     * @param body     json body to be posted
     * @param endpoint descriptor for the given endpoint, provided for callback management
     * @param callback connector callback
     */
    public void post(String url, String body, NewtonEndpoint endpoint, IConnectorCallback callback) {

        // setContentType must have been called with a valid type first, because the body's media
        // type is built from content_type.
        Request request = preparePostRequest(url, body);

        Log.d(TAG, String.format("Sending request %n%s %n%s %n%s %n%s", "Method: " + request.method(), "Url: " + request.url(), "Headers: " + request.headers(), "Body: " + body));

        /** perform http request */
        performHttpRequestAsync(request, endpoint, callback);

    }

    /**
     * get to the server a given api endpoint
     *
     * @param url      aimed endpoint url
     * @param endpoint descriptor for the given endpoint, provided for callback management
     * @param callback connector callback
     */
    public void get(String url, NewtonEndpoint endpoint, IConnectorCallback callback) {

        Request request = prepareGetRequest(url);

        Log.d(TAG, String.format("Sending request %n%s %n%s %n%s", "Method: " + request.method(), "Url: " + request.url(), "Headers: " + request.headers()));

        /** perform http request */
        performHttpRequestAsync(request, endpoint, callback);
    }

    /**
     * Creates the request body of POST
     *
     * @param url  it is the endpoint url
     * @param body it is the json_body
     * @return the request create
     */
    private Request preparePostRequest(String url, String body) {

        /** build post request */
        RequestBody requestBody = RequestBody.create(MediaType.parse(this.content_type), body);
        Request.Builder request_builder = new Request.Builder();

        /** add headers to request */
        for (String key : this.getHeaders().keySet()) {
            request_builder.addHeader(key, this.getHeaders().get(key));
        }

        /** add user agent */
        request_builder.addHeader("User-Agent", NewtonUtils.getUserAgent());

        return request_builder
                .url(url)
                .post(requestBody)
                .build();
    }

    /**
     * Creates the request of GET
     *
     * @param url it is the endpoint url
     * @return the request create
     */
    private Request prepareGetRequest(String url) {
       /** build get request */
        Request.Builder request_builder = new Request.Builder();

        /** add headers to request */
        for (String key : this.getHeaders().keySet()) {
            request_builder.addHeader(key, this.getHeaders().get(key));
        }

        /** add user agent */
        request_builder.addHeader("User-Agent", NewtonUtils.getUserAgent());

        return request_builder
                .url(url)
                .get()
                .build();
    }


    /**
     * the method performs an HTTP request on the basis of the parameters passed as input
     *
     * @param request  request aimed to perform a requested call
     * @param endpoint descriptor for the endpoint
     * @param callback pointer to the response callback to be called at response retrieval
     */
    private void performHttpRequestAsync(Request request, final NewtonEndpoint endpoint, final IConnectorCallback callback) {

        Call newCall = okHttpClient.newCall(request);

        // Both callbacks run on OkHttp's dispatcher thread, not on the caller's thread.
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors such as timeouts or DNS failures end here; the message may be
                // null.
                callback.onFailure(new NewtonError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Codes under 299 go to the endpoint's success parser; every other code goes to
                // the failure path.
                if (response.code() < 299) {
                    manageSuccessResponses(response, endpoint, callback);
                } else
                    manageFailureResponses(response, endpoint, callback);
            }
        });
    }

    private void manageFailureResponses(Response response, NewtonEndpoint endpoint, IConnectorCallback callback) throws IOException {
        callback.onFailure(endpoint.returnServerError(response));
    }

    private void manageSuccessResponses(Response response, NewtonEndpoint endpoint, IConnectorCallback callback) throws IOException {


        // A parse failure in the endpoint becomes onFailure, so the callback gets exactly one of
        // onSuccess or onFailure.
        try {
            callback.onSuccess(endpoint.returnServerResponse(response));

        } catch (NewtonException e) {
            callback.onFailure(new NewtonError(e.getMessage()));
        }
    }
}
