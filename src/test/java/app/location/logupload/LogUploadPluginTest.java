/*
 * Runs the log upload plugin against a MockWebServer that answers the token, upload and result
 * endpoints. setUp initializes the plugin over its method channel, listens on its event stream and
 * registers a small log file. Each test then triggers an upload, by call or by a simulated shake,
 * and awaitResult checks the start, progress and result events. The token reply points the upload
 * at the mock server's /upload, whose reply gives the zip URL that the result event must carry.
 */
package app.location.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import testing.Dart;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LogUploadPluginTest {

    private final MockWebServer server = new MockWebServer();
    private Dart.Events events;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Paths are matched exactly; any other path, such as /status or /result, gets an empty
        // JSON object.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/token":
                        return new MockResponse().setBody("{\"token\":\"t1\",\"upload_url\":\"" + server.url("/upload") + "\"}");
                    case "/upload":
                        return new MockResponse().setBody("{\"url\":\"" + server.url("/logs/a.zip") + "\"}");
                    default:
                        return new MockResponse().setBody("{}");
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Dart.start();
        // Events of every upload arrive on this stream, and awaitResult reads them from here.
        events = Dart.listen("inke_log_uploader_url", null);
        Map<String, Object> init = new HashMap<>();
        init.put("bizName", "cupid");
        init.put("tokenUrl", server.url("/token").toString());
        // Init without queryStatusUrl fails, and call returns the error details, which name the
        // missing field.
        assertEquals("queryStatusUrl", call("init", init));
        init.put("queryStatusUrl", server.url("/status").toString());
        init.put("updateResultUrl", server.url("/result").toString());
        init.put("uid", "42");
        // With the status and result URLs and a uid added, the same map initializes successfully.
        assertEquals(true, call("init", init));
        File log = new File(app.getCacheDir(), "app.log");
        try (FileWriter w = new FileWriter(log)) {
            w.write("line one\nline two\n");
        }
        // The two-line file in the cache directory is the only path registered for upload.
        assertEquals(true, call("addPath", log.getPath()));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void uploadSendsZipToServerWithProgressAndResultEvents() throws Exception {
        assertEquals(true, call("upload", null));
        awaitResult();
        // Confirming sends the effect URL u1 on to the result endpoint.
        assertEquals(true, call("confirmFetchResult", Map.of("effectUrl", "u1")));

        Map<String, String> bodies = new HashMap<>();
        // Requests are taken one at a time and keyed by path until the result request arrives or a
        // 5-second wait returns null; a repeated path keeps only its last body.
        for (RecordedRequest r; !bodies.containsKey("/result") && (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            bodies.put(r.getPath(), r.getBody().readUtf8());
        }
        assertTrue(bodies.get("/token").contains("uid=42"));
        assertTrue(bodies.get("/upload").contains("app.log"));
        // The result body is form-encoded with biz name, uid and url in that order.
        assertEquals("biz_name=cupid&uid=42&url=u1", bodies.get("/result"));
    }

    @Test
    public void shakeUploadsUntilUnregistered() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager shadowSm = shadowOf(sm);
        shadowSm.addSensor(accelerometer);
        assertEquals(true, call("registerShake", null));
        // The main looper is moved five seconds on before the shake event is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The single accelerometer reading goes to every registered listener and must start a full
        // upload.
        shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 9.8f}).build());
        awaitResult();

        assertEquals(true, call("unRegisterShake", null));
        // Unregistering must remove the plugin's sensor listener.
        assertTrue(shadowSm.getListeners().isEmpty());
    }

    private void awaitResult() {
        List<Object> list = events.events;
        // Waits up to 10000 for either an error on the stream or a last event named result; the
        // errors so far are the assertion message.
        assertTrue(events.errors.toString(), Dart.await(() -> !events.errors.isEmpty() || !list.isEmpty()
                && "result".equals(((Map<?, ?>) list.get(list.size() - 1)).get("event")), 10000));
        assertEquals("start", ((Map<?, ?>) list.get(0)).get("event"));
        // The event just before the result must report progress 100.
        assertEquals(100, ((Map<?, ?>) list.get(list.size() - 2)).get("progress"));
        assertEquals(server.url("/logs/a.zip").toString(), ((Map<?, ?>) list.get(list.size() - 1)).get("url"));
    }

    private static Object call(String method, Object args) {
        Dart.Reply reply = Dart.call("inke_log_uploader", method, args);
        // A failure yields errorDetails in place of the value, so tests can compare either with
        // one equals.
        return reply.success ? reply.value : reply.errorDetails;
    }
}
