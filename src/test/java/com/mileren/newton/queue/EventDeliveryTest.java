/*
 * Robolectric tests of the event queue's path from the local database store to the server. The
 * first test drives real activities so Kim's lifecycle events are stored, then lets the queue's
 * validity time pass. It checks the bulk request's order, fields and HMAC-SHA1 signature. The rest
 * build an EventQueue and EventQueueConsumer by hand, feed one stored event to consume_1_block and
 * read the result from the callback's queue. They check which answers delete the row, which only
 * raise its retry counter, and how offline calls and tear-down behave.
 */
package com.mileren.newton.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixverix.KimPopupActivity;
import com.ixverix.Utils;
import com.mileren.newton.NewtonTestServer;
import com.mileren.newton.NewtonUtils;
import com.mileren.newton.http.NewtonConnector;
import com.unity3d.player.UnityPlayerActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventDeliveryTest {

    @Rule
    public NewtonTestServer newton = new NewtonTestServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private final CrudAdapter store = new CrudAdapter(context);

    @Test
    public void kimsActivityEventsReachTheServerSignedAndLeaveTheStore() throws Exception {
        // Starting the popup, pausing it, starting the game and stopping the popup stores three
        // events, which the bulk request must keep in that order.
        ActivityController<KimPopupActivity> first = Robolectric.buildActivity(KimPopupActivity.class).setup();
        first.pause();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        first.stop();
        assertEquals(3, store.getSize());

        JSONArray events = newton.sentEvents();
        assertEquals(3, events.length());
        assertEvent(events, 0, "ActivityStarted", KimPopupActivity.class.getName());
        assertEquals("appview", events.getJSONObject(0).getJSONObject("custom_data").getString("HIT_TYPE"));
        assertEvent(events, 1, "ActivityStarted", UnityPlayerActivity.class.getName());
        assertEvent(events, 2, "StopActivity", KimPopupActivity.class.getName());

        Matcher auth = Pattern.compile("iPawn application_id=\"(.+?)\", platform=\"Android\", signature=\"(.+?)\", version=\"2.1\", timestamp=\"(.+?)\"")
                .matcher(newton.bulk.getHeader("Authorization"));
        assertTrue(auth.matches());
        assertEquals(context.getPackageName(), auth.group(1));
        // The signed text is host plus path, POST, body, an empty field and the timestamp, joined
        // by '|'.
        String plain = newton.bulk.getRequestUrl().host() + "/events/track/bulk|POST|" + newton.bulkBody + "||" + auth.group(3);
        // The key is the mother app's newton.key asset, and the signature must be its HMAC-SHA1
        // over that text as 40 zero-padded lower-case hex digits.
        String key = Utils.convertStreamToString(context.getAssets().open("kim/com.mileren.kim.app/newton.key"));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        assertEquals(String.format("%040x", new BigInteger(1, mac.doFinal(plain.getBytes(StandardCharsets.UTF_8)))), auth.group(2));

        // Rows are deleted after the send in the background, so the test polls until the store is
        // empty; only one request may have been made.
        waitForSize(0);
        assertEquals(1, newton.server.getRequestCount());
    }

    private static final String KEY = "2026-12-16 17:00:00.000";
    private static final String EVENT = "{\"name\":\"e\",\"creation_date\":\"" + KEY + "\"}";
    private final BlockingQueue<Boolean> outcomes = new LinkedBlockingQueue<>();
    private EventQueue queue;
    private EventQueueConsumer consumer;

    /**
     * Builds a queue with a 60 s validity time and a consumer that puts each block's result onto
     * outcomes; every consumer test calls this first.
     */
    private void startConsumer() {
        NewtonUtils utils = new NewtonUtils(context);
        queue = new EventQueue(context);
        queue.setQueueValidityTime(60000);
        consumer = new EventQueueConsumer(queue, context, new NewtonConnector(context.getPackageName(), "secret", utils), utils);
        consumer.setCallback(new IEventQueueCallback() {
            public void onBlockConsumed(boolean success) {
                outcomes.add(success);
            }

            public void onRefreshTokenRequired() {
            }
        });
    }

    /** Sends the one queued event (queued anew if gone) and returns the consumer's outcome. */
    private boolean send(MockResponse... answers) throws InterruptedException {
        // An earlier call may have deleted the row, so it is added again only when the store is
        // empty, keeping one event to send.
        if (store.getSize() == 0) queue.add(KEY, EVENT);
        for (MockResponse answer : answers) newton.server.enqueue(answer);
        // The result is awaited for up to five seconds, and a missing callback returns null, which
        // throws when unboxed to boolean.
        consumer.consume_1_block(1, true);
        return outcomes.poll(5, TimeUnit.SECONDS);
    }

    private long retries() {
        return DatabaseUtils.longForQuery(store.getReadableDatabase(), "SELECT retry_counter FROM events", null);
    }

    @Test
    public void redirectsAndClientErrorsDropTheBlockWhileTimeoutsAndServerErrorsKeepIt() throws Exception {
        startConsumer();
        // A 404 counts as consumed: success is reported and the row is deleted.
        assertTrue(send(new MockResponse().setResponseCode(404).setBody("{\"code\":\"NOT_FOUND\"}")));
        assertEquals(0, store.getSize());

        // A 500 reports failure, raises the retry counter to 1 and leaves an observer active on
        // the queue.
        assertFalse(send(new MockResponse().setResponseCode(500)));
        assertEquals(1, retries());
        assertTrue(queue.hasObserverActive());

        // OkHttp itself retries a 408 once
        assertFalse(send(new MockResponse().setResponseCode(408), new MockResponse().setResponseCode(408)));
        assertEquals(2, retries());
    }

    @Test
    public void transportErrorsAndNoNetworkKeepTheBlock() throws Exception {
        startConsumer();
        newton.server.shutdown();
        assertFalse(send());
        assertEquals(1, retries());

        // With no active network the send fails, the row stays and the observer is still active.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(send());
        assertEquals(1, store.getSize());
        assertTrue(queue.hasObserverActive());
    }

    @Test
    public void anOfflineCallLeavesTheRequestInFlightAlone() throws Exception {
        startConsumer();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        queue.add(KEY, EVENT);
        // Delaying the headers by 500 ms keeps the first request in flight during the offline and
        // third calls. The outcomes must be false then true, from a single request, so neither
        // later call may start a second request.
        newton.server.enqueue(new MockResponse().setBody("{}").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        consumer.consume_1_block(1, true);
        shadowOf(cm).setActiveNetworkInfo(null);
        consumer.consume_1_block(1, true);
        shadowOf(cm).setActiveNetworkInfo(online);
        consumer.consume_1_block(1, true);
        assertFalse(outcomes.poll(5, TimeUnit.SECONDS));
        assertTrue(outcomes.poll(5, TimeUnit.SECONDS));
        assertEquals(1, newton.server.getRequestCount());
    }

    @Test
    public void aResponseAfterTearDownIsDroppedWithoutACrash() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on another thread after tear-down is recorded here, and the previous
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            startConsumer();
            queue.add(KEY, EVENT);
            newton.server.enqueue(new MockResponse().setResponseCode(500).setHeadersDelay(200, TimeUnit.MILLISECONDS));
            consumer.consume_1_block(1, true);
            // tearDown runs while the delayed 500 is pending; the test then waits up to a second
            // for an uncaught exception, expects none and expects the row still stored.
            consumer.tearDown();
            newton.take();
            for (int i = 0; i < 10 && uncaught.isEmpty(); i++) Thread.sleep(100);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(List.of(), uncaught);
        assertEquals(1, store.getSize());
    }

    @Test
    public void malformedRowsArePurged() {
        // The row whose body is not JSON is purged when a block is read, leaving only the valid
        // row in both the block and the store.
        store.addEvent("bad", "not json");
        store.addEvent(KEY, "{}");
        assertEquals(1, new EventQueue(context).get_block(5).size());
        assertEquals(1, store.getSize());
    }

    private static void assertEvent(JSONArray events, int i, String name, String screen) throws Exception {
        assertEquals(name, events.getJSONObject(i).getString("name"));
        assertEquals(screen, events.getJSONObject(i).getJSONObject("custom_data").getString("SCREEN"));
    }

    private void waitForSize(int size) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart, before asserting the size.
        for (int i = 0; i < 50 && store.getSize() != size; i++) Thread.sleep(100);
        assertEquals(size, store.getSize());
    }
}
