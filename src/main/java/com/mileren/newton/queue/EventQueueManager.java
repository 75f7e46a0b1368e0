package com.mileren.newton.queue;

import android.content.Context;

import com.mileren.newton.BuildConfig;
import com.mileren.newton.Log;
import com.mileren.newton.NewtonUtils;
import com.mileren.newton.events.BaseEvent;
import com.mileren.newton.http.NewtonConnector;
import com.mileren.newton.interfaces.IBasicResponse;

/**
 * Joins the event queue to its producer and its consumer: an added event is stored, then the
 * consumer is asked for a block.
 */
public class EventQueueManager implements IEventQueueCallback {
    private static final String TAG = EventQueueManager.class.getCanonicalName();

    private final EventQueue queue;
    private final EventQueueProducer producer;
    private final EventQueueConsumer consumer;
    private final NewtonConnector connector;

    public EventQueueManager(Context context, NewtonConnector connector, NewtonUtils newtonUtils) {
        this.connector = connector;
        queue = new EventQueue(context);
        queue.setQueueValidityTime(BuildConfig.QUEUE_VALIDITY_TIME);
        producer = new EventQueueProducer(queue);
        consumer = new EventQueueConsumer(queue, context, connector, newtonUtils);
        consumer.setCallback(this);
    }

    public void addEvent(BaseEvent event, IBasicResponse callback) {
        producer.add(event, callback);
        consumer.consume_1_block();
    }

    public NewtonConnector getConnector() {
        return connector;
    }

    /**
     * Stops this queue's timer and consumer before another manager takes over.
     */
    public void tearDown() {
        queue.stopObserver();
        consumer.tearDown();
    }

    @Override
    public void onBlockConsumed(boolean success) {
        // a sent block may leave more to send
        if (success) consumer.consume_1_block();
    }

    @Override
    public void onRefreshTokenRequired() {
        Log.w(TAG, "onRefreshTokenRequired: the server asks for a new token");
    }
}
