package com.mileren.newton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixverix.Kim;
import com.mileren.newton.http.NewtonConnector;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Newton server: the manifest's server URL points at it; it answers 200 "{}" unless a
 * test enqueues another answer.
 */
public class NewtonTestServer extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    /** the last bulk request that sentEvents took, and its body */
    public RecordedRequest bulk;
    public String bulkBody;

    @Override
    protected void before() throws Throwable {
        ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse().setBody("{}"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(NewtonConnector.SERVER_URL, "http://" + server.getHostName() + ":" + server.getPort());
    }

    @Override
    protected void after() {
        new Kim().stopTimerBroadcast();
        try {
            server.shutdown();
        } catch (java.io.IOException ignored) {
        }
    }

    public RecordedRequest take() throws InterruptedException {
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    /** Lets the queue's validity time pass and returns the events of the bulk request it sends. */
    public JSONArray sentEvents() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BuildConfig.QUEUE_VALIDITY_TIME));
        bulk = take();
        assertEquals("/events/track/bulk", bulk.getPath());
        bulkBody = bulk.getBody().readUtf8();
        return new JSONArray(bulkBody);
    }
}
