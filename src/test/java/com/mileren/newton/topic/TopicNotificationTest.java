/*
 * Tests the topic notification classes only through their public calls. The first test runs the
 * example subscriber and publisher threads with standard output redirected and counts the listener
 * lines they print. The other tests drive a NewtonNotificationManager directly and check four
 * things: delivery per topic, duplicate subscription, unsubscribing (including from inside a
 * handler) and refusal of null arguments. Each manager test builds its own manager and collects
 * what it receives in a local list, so the tests share only System.out, which the first test
 * replaces and then restores.
 */
package com.mileren.newton.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TopicNotificationTest {

    /**
     * Counts the non-overlapping occurrences of part. Quoting makes regex characters in part
     * literal, and the -1 limit keeps trailing empty pieces, so a match at the very end still
     * counts; for example "xAyA" split on "A" gives ["x","y",""], three pieces, so the count is 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void theExamplesListenersPrintWhatWasPublished() throws Exception {
        // The real stream is kept so that the finally block can restore it even if a join is
        // interrupted. The autoflushing PrintStream sends every line straight into the buffer that
        // the assertions read.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Thread subscriber = new ThreadTestSubscriber("Sample1");
            subscriber.start();
            // Each thread is joined before the next one starts, so the two run one after the other
            // and all their output is in the buffer before it is counted.
            subscriber.join();
            Thread publisher = new ThreadTestPublisher("Sample2");
            publisher.start();
            publisher.join();
        } finally {
            System.setOut(out);
        }
        assertEquals(2, count(printed.toString(), "LogoutListener: LOGOUT"));
        assertEquals(2, count(printed.toString(), "LogoutListenerExtended: LOGOUT"));
        assertEquals(1, count(printed.toString(), "PushNotificazionListener: PUSH_REGISTRATION"));
    }

    @Test
    public void eventsReachTheirTopicsSubscribersOnce() throws Exception {
        NewtonNotificationManager manager = new NewtonNotificationManager();
        List<String> got = new ArrayList<>();
        NewtonNotificationListener logout = event -> got.add("logout:" + event.getTopic());
        manager.subscribe(NewtonNotificationEventType.LOGOUT, logout);
        // The same listener is subscribed twice on purpose. The first publish must still add
        // exactly one logout entry and no push entry.
        manager.subscribe(NewtonNotificationEventType.LOGOUT, logout);
        manager.subscribe(NewtonNotificationEventType.PUSH_REGISTRATION, event -> got.add("push:" + event.getTopic()));

        manager.publish(new NewtonNotificationEvent(NewtonNotificationEventType.LOGOUT));
        assertEquals(List.of("logout:LOGOUT"), got);

        // After a single unsubscribe, a publish adds nothing, so the duplicate subscription left
        // no second registration behind.
        manager.unsubscribe(NewtonNotificationEventType.LOGOUT, logout);
        manager.publish(new NewtonNotificationEvent(NewtonNotificationEventType.LOGOUT));
        assertEquals(List.of("logout:LOGOUT"), got);
    }

    @Test
    public void listenersMayUnsubscribeWhileAnEventIsPublished() throws Exception {
        NewtonNotificationManager manager = new NewtonNotificationManager();
        List<String> got = new ArrayList<>();
        for (String name : List.of("a", "b")) {
            // Each listener removes itself, via this, from inside its own handler, so the listener
            // set changes during publish. A size of 2 means both listeners ran on the first
            // publish and neither ran on the second.
            manager.subscribe(NewtonNotificationEventType.LOGOUT, new NewtonNotificationListener() {
                public void handleTopicNotificationEvent(NewtonNotificationEvent event) {
                    got.add(name);
                    try {
                        manager.unsubscribe(NewtonNotificationEventType.LOGOUT, this);
                    } catch (NewtonNotificationException e) {
                        // unsubscribe throws the checked NewtonNotificationException, which this
                        // handler does not declare. It is therefore rethrown unchecked so that it
                        // fails the test.
                        throw new AssertionError(e);
                    }
                }
            });
        }
        manager.publish(new NewtonNotificationEvent(NewtonNotificationEventType.LOGOUT));
        manager.publish(new NewtonNotificationEvent(NewtonNotificationEventType.LOGOUT));
        assertEquals(2, got.size());
    }

    @Test
    public void nullListenersAndMessagesAreRefused() {
        NewtonNotificationManager manager = new NewtonNotificationManager();
        // A null listener for subscribe or unsubscribe, and a null second constructor argument for
        // an enriched event, must each throw NewtonNotificationException.
        assertThrows(NewtonNotificationException.class, () -> manager.subscribe(NewtonNotificationEventType.LOGOUT, null));
        assertThrows(NewtonNotificationException.class, () -> manager.unsubscribe(NewtonNotificationEventType.LOGOUT, null));
        assertThrows(NewtonNotificationException.class, () -> new NewtonNotificationEventEnriched(NewtonNotificationEventType.LOGOUT, null));
    }
}
