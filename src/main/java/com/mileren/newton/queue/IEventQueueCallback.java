package com.mileren.newton.queue;

/**
 * Told by EventQueueConsumer how each block went.
 */
interface IEventQueueCallback {
    void onBlockConsumed(boolean success);

    void onRefreshTokenRequired();
}
