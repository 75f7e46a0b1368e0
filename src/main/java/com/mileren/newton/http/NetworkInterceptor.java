/*
 * Network interceptor that HttpComponent adds to its OkHttp client; it logs the remote socket
 * address of each call and, for redirects, the status and Location target, and returns the
 * response unchanged.
 */
package com.mileren.newton.http;

import com.mileren.newton.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class NetworkInterceptor implements Interceptor {

    final String TAG = NetworkInterceptor.class.getCanonicalName();

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        // connection() is non-null here only because this runs as a network interceptor.
        Log.d(this.TAG, "IP: " + chain.connection().socket().getRemoteSocketAddress().toString());

        Response response = chain.proceed(request);

        if (response.isRedirect()) {
            String locationHeader = response.header("Location");
            Log.v(TAG, String.format("%s%n REDIRECTION to  %s", response.code(), locationHeader));
        }


        return response;
    }

}
