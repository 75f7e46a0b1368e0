/*
 * Checks the crash reporter that Newton installs as the default uncaught exception handler. setUp
 * puts a recording handler in place before Newton is configured, and the report helper expects
 * each crash to reach that handler exactly once. A crash on a separate thread must also produce
 * one form-encoded POST to NewtonTestServer with seven fields. tearDown restores the handler that
 * was there before.
 */
package com.mileren.newton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomExceptionHandlerTest {

    @Rule
    public NewtonTestServer newton = new NewtonTestServer();

    private final List<Throwable> handedOn = new CopyOnWriteArrayList<>();
    private final Thread.UncaughtExceptionHandler handOn = (thread, e) -> handedOn.add(e);
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() {
        // The default handler is global to the JVM, so the previous one is kept for tearDown to
        // put back.
        original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handOn);
        Newton.getSharedInstanceWithConfig(RuntimeEnvironment.getApplication(), "secret");
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** Runs crash on a thread of its own and returns the fields of the report the server gets. */
    private Map<String, String> report(String path, Runnable crash) throws Exception {
        // The crash runs on its own thread so the exception reaches the default handler instead of
        // failing the test. Since that handler runs on the dying thread, join also waits for the
        // report to be sent.
        Thread thread = new Thread(crash);
        thread.start();
        thread.join();
        RecordedRequest request = newton.take();
        assertEquals(path, request.getPath());
        Map<String, String> fields = new TreeMap<>();
        // Splits the body at '&' and each pair only at its first '=', skipping empty pieces and
        // URL-decoding values. The TreeMap sorts the keys so the key set can be compared as one
        // string.
        for (String pair : request.getBody().readUtf8().split("&")) {
            if (!pair.isEmpty()) fields.put(pair.split("=", 2)[0], URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
        }
        assertEquals("[brand, extra_info, logcat, model, pkg, stacktrace, ua]", fields.keySet().toString());
        assertEquals("com.calnolix.pocoyo.dream", fields.get("pkg"));
        assertEquals(1, handedOn.size());
        return fields;
    }

    @Test
    public void anUncaughtExceptionIsReportedAndHandedOn() throws Exception {
        Map<String, String> fields = report("/crash/report", () -> {
            throw new IllegalStateException("boom");
        });
        assertTrue(fields.get("stacktrace").startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(handedOn.get(0) instanceof IllegalStateException);
    }

    @Test
    public void anUncaughtErrorIsReportedAndHandedOn() throws Exception {
        Map<String, String> fields = report("/crash/report", () -> {
            throw new StackOverflowError("deep");
        });
        assertTrue(fields.get("stacktrace").startsWith("java.lang.StackOverflowError: deep"));
        assertTrue(handedOn.get(0) instanceof StackOverflowError);
    }

    @Test
    public void aReportUrlKeepsItsCase() throws Exception {
        // the new handler hands on to the test's handler, not to Newton's
        Thread.setDefaultUncaughtExceptionHandler(handOn);
        // A handler built directly with a mixed-case URL must post to that exact path and query.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(RuntimeEnvironment.getApplication(), newton.server.url("/Crash/Report?App=X").toString(), null, null));
        report("/Crash/Report?App=X", () -> {
            throw new IllegalStateException("boom");
        });
    }

    @Test
    public void settingNewtonUpAgainReportsACrashOnce() throws Exception {
        // Configuring Newton a second time must not chain a second reporter: after the one report,
        // no further request may arrive within a second.
        Newton.getSharedInstanceWithConfig(RuntimeEnvironment.getApplication(), "secret");
        report("/crash/report", () -> {
            throw new IllegalStateException("boom");
        });
        assertNull(newton.server.takeRequest(1, TimeUnit.SECONDS));
    }
}
