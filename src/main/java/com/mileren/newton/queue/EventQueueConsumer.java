/*
 * Drains the event queue in blocks by posting each block as one bulk request, then deletes the
 * rows or marks them for retry based on the server's answer. Work starts either from the queue's
 * timeout, which the constructor routes to consume_1_block, or from direct calls. consume_1_block
 * checks its input, connectivity, the in-flight flag and whether a full block or expired data
 * exists, then takes a capped block and hands it to consume_block. The async result comes back
 * through consume_1_block_on_success or consume_1_block_on_failed. These update the stored rows
 * through reset_block, clear the in-flight flag and report to the IEventQueueCallback. The queue
 * reference is static, so tearDown clears it for every instance.
 */
package com.mileren.newton.queue;

import android.content.Context;

import com.mileren.newton.BuildConfig;
import com.mileren.newton.Log;
import com.mileren.newton.NewtonError;
import com.mileren.newton.NewtonUtils;
import com.mileren.newton.http.IConnectorCallback;
import com.mileren.newton.http.NewtonConnector;
import com.mileren.newton.http.NewtonServerError;
import com.mileren.newton.http.NewtonServerJsonResponse;
import com.mileren.newton.http.NewtonServerResponse;
import com.mileren.newton.http.endpoint.NewtonEndpointType;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventQueueConsumer {
    private final static boolean printDebugLogs = false;
    private final static String TAG = EventQueueConsumer.class.getCanonicalName();
    private static EventQueue _queue = null;
    private int _block_size = 5; // default
    private Context context = null;
    /**
     * Start time of the request in flight, read by getElapsed for the result logs.
     */
    private long chronometer = 0;
    private NewtonConnector connector = null;

    /**
     * Consecutive calls made while offline; compared with the configured maximum to decide whether
     * to re-arm the timer.
     */
    private int _no_network_attempts = 0;
    private final int _no_network_max_attempts = BuildConfig.QUEUE_NO_NETWORK_MAX_ATTEMPTS;

    private IEventQueueCallback callback = null;
    /**
     * True from the moment a block is taken until its request result is handled, so overlapping
     * calls return early instead of starting a second request.
     */
    private AtomicBoolean is_retry_running = new AtomicBoolean(false);
    private NewtonUtils newtonUtils = null;


    EventQueueConsumer(EventQueue queue, Context context, NewtonConnector connector, NewtonUtils utils) {
        Log.v(TAG, "INIT");
        this.context = context;
        _queue = queue;
        this.connector = connector;
        this.newtonUtils = utils;
        getQueue().setCallback(new QueueAgeObserver.IQueAgeObserver() {
            @Override
            public void onTimeoutEvent() {
                // On timeout the default block size applies and should_consume still decides; it
                // passes because the queue marked its data expired just before forwarding.
                consume_1_block();
            }
        });
    }

    void tearDown(){
        Log.v(TAG, "tearDown()");
        setCallback(null);
        _queue = null;
    }

    private EventQueue getQueue() {
        return _queue;
    }

    private int getQueueSize() {
        int ret = 0;
        EventQueue queue = getQueue();
        // A torn-down consumer reports 0; otherwise this is the queue's count, which also restarts
        // the age when the queue is empty.
        if (queue != null)
            ret = queue.getQueueSize();
        return ret;
    }

    void setCallback(IEventQueueCallback cb) {
        this.callback = cb;
    }

    void setBlockSize(int size) {
        _block_size = size;
    }

    int getBlockSize() {
        return _block_size;
    }

    boolean isEngineRunning() {
        return is_retry_running.get();
    }

    /*******
     CONSUMER
     *******/

    synchronized void consume_1_block() {
        // Normal mode with the configured block size, so a partial block is only sent once the
        // data has expired.
        consume_1_block(getBlockSize(), false);
    }

    synchronized void consume_1_block(final int elements, boolean forcedMode) {
        // An invalid count reports failure; a request in flight keeps its running flag.
        if (elements < 1) {
            Log.e(TAG, "consume_1_block: invalid elements! ["+elements+"]");
            if (callback != null) callback.onBlockConsumed(false);
            return;
        }
        if (getQueue() == null) {
            Log.e(TAG, "consume_1_block: queue not initialized");
            return;
        }

        // Each offline call increments the counter. The timer is re-armed only while the counter
        // is below the maximum, and any online call resets it to zero. A request in flight keeps
        // its running flag.
        if(!newtonUtils.hasInternetConnection()){
            _no_network_attempts++;
            Log.w(TAG, "consume_1_block: WARN: no internet connection available. Number of attempts/Attempts Max Number="+this._no_network_attempts+"/"+this._no_network_max_attempts);
            if (callback != null) callback.onBlockConsumed(false);
            // Reactivate the queue daemon
            if(_no_network_attempts < _no_network_max_attempts) {
                // With a maximum of 3, offline calls 1 and 2 re-arm the timer and call 3 does not,
                // so further attempts wait for a direct call.
                getQueue().setObserver();
            }else{
                Log.w(TAG, "consume_1_block: WARN: no internet connection available. Max attempts reached!");
            }
            return;
        }else{
            _no_network_attempts = 0;
        }

        if (isEngineRunning()) {
            Log.v(TAG, "consume_1_block: engine already running, delaying job.");
            return;
        } else {
            if (!forcedMode) {
                // Outside forced mode a partial, unexpired queue is left alone: block size 5 with
                // 3 stored and fresh data returns here.
                if (!should_consume()) return;
            } else Log.v(TAG, "consume_1_block: forcedMode");
        }
        // Set before the block is read, so any call arriving during the request exits at the
        // running check above.
        is_retry_running.set(true);

        chronometer = System.currentTimeMillis();
        Log.v(TAG, String.format(Locale.getDefault(), "consume_1_block: m_block size: %d, queue size: %d, elements: %d", getBlockSize(), getQueueSize(), elements));
        // Caps the request at the server limit: asking for 8 with a limit of 5 reads 5 rows.
        final int size_to_send = elements > BuildConfig.HTTPCLIENT_MAX_EVENTS_ACCEPTED ? BuildConfig.HTTPCLIENT_MAX_EVENTS_ACCEPTED : elements;
        final List<JSONObject> block = getQueue().get_block(size_to_send);

        if (block.size() > 0) {
            Log.v(TAG, "consume_1_block: sendEvent request sent, waiting for callback..");
            consume_block(block);
        } else {
            // No request was made, so the flag is cleared here; no callback fires in this case.
            is_retry_running.set(false);
            Log.w(TAG, "consume_1_block: events list is empty");
        }
    }

    private synchronized void consume_block(final List<JSONObject> block) {
        // The whole block goes out as one JSON array in a single bulk post.
        JSONArray json_array = new JSONArray(block);
        connector.sendAsyncPost(NewtonEndpointType.EVENTS_TRACK_BULK, json_array, new IConnectorCallback() {
            @Override
            public void onSuccess(NewtonServerResponse response) {
                if(response instanceof NewtonServerJsonResponse) {
                    Log.w(TAG, ((NewtonServerJsonResponse)response).getResponseBody().toString());
                }
                // Any success deletes the block's rows before the token check, so a 205
                // (HTTP_RESET) reply still counts as delivered.
                consume_1_block_on_success(block);

                // Configured refreshToken interface to refresh the needed token
                if (response.getCode() == HttpURLConnection.HTTP_RESET && callback != null) {
                    callback.onRefreshTokenRequired();
                }
            }

            @Override
            public void onFailure(NewtonError error) {
                if(error instanceof NewtonServerError) {
                    long errorCode = ((NewtonServerError)error).getStatusCode();
                    Log.e(TAG,"onFailure: "+errorCode);
                    /*
                    * If the error response of the server is between 3xx and 4xx
                    * (with the exception of the 408 code -Request timeout-.)
                    * we mark the block of events as 'send'.
                    * */
                    if(errorCode > 300 && errorCode < 500 && errorCode!= HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                        consume_1_block_on_success(block);
                        return;
                    }

                }else{
                    // Errors that are not server responses go straight to the retry path.
                    Log.e(TAG,"onFailure: "+ error.getMessage());
                }
                consume_1_block_on_failed(block);

            }
        });
    }

    private synchronized boolean reset_block(final List<JSONObject> block, boolean erase) {
        boolean ret = true;
        // Rows are addressed by each event's creation_date field, the key used by remove and
        // incrementRetryCounter.
        if (erase)
            for (JSONObject j : block) {
                try {
                    getQueue().remove(j.getString("creation_date"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ret = false;
                }
            } else {
            for (JSONObject j : block) {
                try {
                    getQueue().incrementRetryCounter(j.getString("creation_date"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        }
        return ret;
    }

    private long getElapsed() {
        return System.currentTimeMillis() - chronometer;
    }

    private void consume_1_block_on_success(final List<JSONObject> block) {
        synchronized (this) {
            Log.v(TAG, String.format(Locale.getDefault(), "consume_1_block_on_success: block size: %d queue size: %d, elapsed: %d Ms.", getBlockSize(), getQueueSize(), getElapsed()));
            // torn down while the request was in flight
            if (getQueue() == null) return;
            // Stopping the timer first makes a pending timeout do nothing when it fires, so it
            // cannot start another send right after this one.
            getQueue().stopObserver();
            boolean ret = reset_block(block, true);
            // The flag is cleared before the callback, so a consume started from onBlockConsumed
            // is not turned away as already running.
            is_retry_running.set(false);
            if (!ret) {
                Log.e(TAG, "reset block failed");
                if (callback != null) callback.onBlockConsumed(false);
                return;
            }
            if (callback != null) callback.onBlockConsumed(true);
        }
    }

    private void consume_1_block_on_failed(final List<JSONObject> block) {
        synchronized (this) {
            Log.w(TAG, String.format(Locale.getDefault(), "consume_1_block_on_failed: block size: %d queue size: %d, elapsed: %d Ms.", getBlockSize(), getQueueSize(), getElapsed()));
            // torn down while the request was in flight
            if (getQueue() == null) return;
            // Re-armed only when idle, since QueueAgeObserver refuses a second start while one is
            // pending.
            if (!getQueue().hasObserverActive())
                getQueue().setObserver(); // reactivate the queue observer if required
            // Failed rows stay stored with their retry counter raised; the result of reset_block
            // is not checked here.
            reset_block(block, false);
            is_retry_running.set(false);
            if (callback != null) callback.onBlockConsumed(false);
        }
    }

    private boolean hasBlockAvailable() {
        // A full block exists once the count reaches the block size: 5 of 5 is true, 4 of 5 is
        // false.
        boolean ret = getQueueSize() >= getBlockSize();
        Log.v(TAG, String.format(Locale.getDefault(), "hasBlockAvailable(): ret=%s", ret));
        return ret;
    }

    private boolean should_consume() {
        // The size check runs first and restarts the age on an empty queue, so the expiry check
        // then reads a fresh age.
        boolean ret = hasBlockAvailable() || getQueue().isQueueDataExpired();
        Log.v(TAG, String.format(Locale.getDefault(), "should_consume(): ret=%s", ret));
        return ret;
    }
}
