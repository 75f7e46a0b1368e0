package com.mileren.newton;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import com.mileren.newton.exceptions.NewtonException;
import com.mileren.newton.utils.LogCatReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/*
 * Uncaught exception handler that reports crashes to a remote url
 * and then forwards them to the previous default handler.
 */
class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CustomExceptionHandler.class.getCanonicalName();

    private Thread.UncaughtExceptionHandler currentUncaughtExceptionHandler = null;

    private String url = null;
    private Context m_context = null;
    private NewtonUtils utils = null;
    
    private String application_data;

    // constructor
    CustomExceptionHandler(Context context, String url, String applicationData, NewtonUtils newtonUtils) {
        m_context = context;
        utils = newtonUtils;
        if (!hasValidContext())
            Log.e(TAG, ":: FATAL ERROR!!! context is null");
        this.url = url;

        // retrieving the current default exception handler, it will
        // be re-used at the end of our exception handling as our
        // exceptions are caught just for record purpose or to
        // prevent some super bad errors
        currentUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        application_data = applicationData;
    }
    
    private void set_defaultUEH(Thread.UncaughtExceptionHandler ueh) {
        currentUncaughtExceptionHandler = ueh;
    }

    // return the stacktrace as string
    private String getExceptionMsg(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        String stacktrace = sw.toString();
        pw.close();
        return stacktrace;
    }

    // checks if the context is valid
    private boolean hasValidContext() {
        return m_context != null;
    }

    // to be used from within the try/catch block
    boolean logException(Throwable ext) {
        // True only means a url is set and the report was handed to the sender. It does not mean
        // the post succeeded.
        boolean ret = false;
        String stacktrace = getExceptionMsg(ext);
        String log = "";
        // Logcat is read only when a context exists. Otherwise an empty log is sent.
        if (hasValidContext()){
            log = LogCatReader.getLogcat(m_context);
        }
        if (url != null) {
            // send out the exception to server
            sendToServer_Async(stacktrace, log);
            ret = true;
        } else {
            Log.v(TAG, "logException: url not set.");
        }
        return ret;
    }

    
    // this is the method which will be called in case of any unhandled
    // exception happen
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Report first, then pass the throwable to the handler that was the default when this
        // object was built, so normal crash handling still happens.
        logException(e);
        // at the end calling the default exception handler
        currentUncaughtExceptionHandler.uncaughtException(t, e);
    }

    // this method send the stacktrace to the configured url
    // this method need permission android.permission.INTERNET
    // and android.permission.ACCESS_NETWORK_STATE
    private void sendToServer(String stacktrace, String log) throws NewtonException {
        // The package name needs a context, so without one nothing is sent.
        if (! hasValidContext()){
            Log.e(TAG,"sendToServer failed because no valid context!");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("pkg", m_context.getPackageName());
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("ua", NewtonUtils.getUserAgent());
        params.put("stacktrace", stacktrace);
        params.put("logcat", log);
        // URLEncoder.encode in _convertMapToString fails on null, so missing application data is
        // sent as an empty string.
        params.put("extra_info", ((application_data != null) ? application_data : ""));

        // posting the collected data to server
        HttpClient hc = new HttpClient(m_context);
        hc.sendPost(url, params, NewtonUtils.getUserAgent());
    }    
    
    // - - - - - - 
    
    private class HttpClient {
        private Context context = null;
        
        HttpClient(Context ctx) {
            context = ctx;
        }
        
    
    /* send http post to url
     */
    private String sendPost(String url, Map<String, String> params, String agent){
        // The body is form-encoded as &key=value pairs, so it starts with '&'. For example,
        // {pkg=a.b} becomes "&pkg=a.b".
        String body = _convertMapToString(params);
        StringBuffer response = new StringBuffer();
        int rc = 0;

        try {
            String protocol = url.toLowerCase(Locale.ITALY);
            URL obj = new URL(url);
            HttpURLConnection con;

            // Both branches open the same connection; the https cast only asserts that the scheme
            // matches.
            if (protocol.startsWith("https")) {
                con = (HttpsURLConnection) obj.openConnection();
            }else {
                con = (HttpURLConnection) obj.openConnection();
            }
 
            // The connect timeout is 10 000 ms and the read timeout is 60 000 ms.
            con.setConnectTimeout(10 * 1000);  // 10 secs
            con.setReadTimeout(60 * 1000);  // 1 min
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", agent);
            con.setRequestProperty("Accept-Language", "UTF-8");

            Map<String, String> headers = null;
            // If we passed more headers add them to the already existing ones
            if (headers != null){
                for (String key : headers.keySet()){
                    con.setRequestProperty(key, headers.get(key));
                }
            }
 
            // Send post request
            con.setDoOutput(true);
            // The body must be written before getResponseCode, because the request is sent at that
            // point and can no longer be changed.
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(body);
            wr.flush();
            wr.close();
            // A failed status read leaves rc at 0, which the check below logs as a non-2xx
            // warning.
            try {
                rc = con.getResponseCode();
            } catch (Exception e) {
                Log.e(TAG, "error getting responseCode! "+e.getMessage());
                rc = 0;
            }
            
            // HttpURLConnection.getInputStream throws for status 400 and above. The outer catch
            // logs that, so no body is read for error responses.
            response.append(_convertInputStream(con.getInputStream()));

            if (rc>=200 && rc <300){
                Log.v(TAG, "sendPost:: responseCode="+rc+", responseBody="+response.toString());
            }else{
                Log.w(TAG, "sendPost:: responseCode="+rc+", responseBody="+response.toString());
            }            
        } catch (Throwable e) {
            Log.w(TAG, "sendPost:: responseCode="+rc+", error="+e.getMessage());
        }
        // Returns whatever body was read, or an empty string when any step threw.
        return response.toString();
    }    
    
    
    /**
     * Reads line by line and appends "\n" to each line, so a body without a trailing newline gains
     * one.
     */
    private String _convertInputStream(InputStream inputStream) {
        StringBuffer line = new StringBuffer();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String s = "";
            while ((s = bufferedReader.readLine()) != null) {
                    line.append(s+"\n");
            }
    
            bufferedReader.close();
        }
        catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return line.toString();
    }    
        
    /**
     * Pairs follow the map's iteration order. An encoding error stops the loop, and the pairs
     * written so far are kept.
     */
    private String _convertMapToString(Map<String, String> map) {
        StringBuilder str = new StringBuilder("");
        if (map != null) {
            try {
                for(String key : map.keySet()) {
                    String value = map.get(key);
                    str.append("&"+key+"=");
                    str.append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            catch (Exception e) {
                    e.printStackTrace();
            }
        }
        return str.toString();
    }    
        
    } // end of class

    
    /*
     * simple POST request to send data to the support site
     */
    private void sendToServer_Async(final String stacktrace, final String log) {
        // create the thread
        Runnable job = new Runnable() {
            // Catches everything so that a failed report cannot raise a second exception from
            // inside crash handling.
            public void run() {
                try {
                    sendToServer(stacktrace, log);
                } catch (Throwable e) {
                    Log.e(TAG, "sendToServer_Async:: ERROR: THREAD RUN FAILURE! "+e.getMessage());
                }
            }
        };
        
        // When this thread has a looper (it may be the main thread, where network is not
        // allowed), the job runs on a thread of its own and this one waits for it. Without one,
        // it is handed to an AsyncTask.
        boolean has_looper = Looper.myLooper() != null;
        Log.v(TAG, "sendToServer_Async:: has looper? "+has_looper);

        if (has_looper){
            Thread sender = new Thread(job);
            sender.start();
            try {
                sender.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }else{
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() { 
                protected Void doInBackground(Void... params) { 
                    job.run();
                    return null; 
                }
            }; 
            task.execute();             
        }
        
    }
    
}
