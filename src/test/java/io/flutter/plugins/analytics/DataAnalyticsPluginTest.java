/*
 * Checks that track uploads a real-time event at once. A MockWebServer on the loopback answers
 * every request with {}, and the tracker's upload and config urls point at it before the app
 * starts. A non-map argument is refused. An event without seq is accepted but must not appear in
 * the upload. An event with seq is expected as the last line of the gzipped body, with md_eid and
 * a string seq. Afterwards the HTTP client's pool must hold only idle connections.
 */
package io.flutter.plugins.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import app.analytics.TrackerInitializer;
import okhttp3.ConnectionPool;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class DataAnalyticsPluginTest {

    @Test
    public void trackUploadsRealTimeEventsAtOnceAsGzippedLines() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Both urls are static fields, set before Dart.start so they are already in place when the
        // app starts.
        TrackerInitializer.uploadUrl = server.url("/log/upload").toString();
        TrackerInitializer.configUrl = server.url("/time/getconfig").toString();
        Dart.start();
        // The printed reply form joins the error code and message, so this compares the whole
        // refusal text.
        assertEquals("error 埋点参数必须为Map类型 ", track("not a map"));
        Map<String, Object> noSeq = new HashMap<>();
        noSeq.put("eid", "no_seq");
        noSeq.put("isRealTime", true);
        assertEquals("success null", track(noSeq));
        Map<String, Object> event = new HashMap<>();
        event.put("eid", "enter_room");
        event.put("seq", 7);
        event.put("cc", "TG 1");
        // isRealTime is the string "true" here, where the event above uses a boolean.
        event.put("isRealTime", "true");
        assertEquals("success null", track(event));

        // Waits up to 5 s for the first recorded request, which is expected to be the upload.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String path = request.getPath();
        // The path is the assertion message, so a failure prints it; the cc value "TG 1" is
        // expected form-encoded, with + for the space.
        assertTrue(path, path.startsWith("/log/upload?") && path.contains("&cc=TG+1") && path.contains("&oaid_sm="));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(request.getBody().inputStream())) {
            in.transferTo(body);
        }
        // Events that earlier tests in this JVM queued go out in the same upload, one line each,
        // before this one.
        String lines = body.toString("UTF-8");
        // The text after the last newline is the final line, which holds this test's event.
        String line = lines.substring(lines.lastIndexOf('\n') + 1);
        assertTrue(lines, !lines.contains("no_seq") && line.contains("\"md_eid\":\"enter_room\"") && line.contains("\"seq\":\"7\""));
        // The upload's reply is closed, so its connection goes back to the pool.
        ConnectionPool pool = TrackerInitializer.httpClient.connectionPool();
        // Dart.await idles the main looper while it polls; requiring a count above zero keeps an
        // empty pool from passing.
        assertTrue(Dart.await(() -> pool.connectionCount() > 0 && pool.connectionCount() == pool.idleConnectionCount(), 5000));
        server.shutdown();
    }

    /**
     * Calls track and returns the printed form of the reply, for example "success null".
     */
    private static String track(Object args) {
        return Dart.call("inke_data_analytics", "track", args).toString();
    }
}
