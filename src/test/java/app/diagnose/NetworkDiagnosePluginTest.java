package app.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkDiagnosePluginTest {

    private static final String CHANNEL = "com.talrivan.cupid/network_diagnose";

    @Test
    public void startAnalyzeOnLoopbackStreamsResultsAndFinishes() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[64 * 1024])));
        server.enqueue(new MockResponse().setBody("ok"));
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false, false);
        GeneratedPluginRegistrant.registerWith(engine);
        DartExecutor dart = engine.getDartExecutor();
        List<Object> events = new ArrayList<>();
        dart.listenFromDart(CHANNEL + "_event", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void endOfStream() {
            }
        });

        Map<String, Object> config = new HashMap<>();
        config.put("cpu_freq", 0);
        config.put("nic_speed_interval", 0);
        config.put("ping_times", 2);
        config.put("ping_interval", 10);
        config.put("ping_list", List.of("127.0.0.1"));
        config.put("trace_route_list", List.of("127.0.0.1"));
        config.put("iperf_list", null);
        config.put("http_download_list", List.of(item(server.url("/blob").toString(), 16 * 1024)));
        config.put("http_upload_list", List.of(item(server.url("/up").toString(), 1024)));
        Map<String, Object> args = new HashMap<>();
        args.put("uid", "42");
        args.put("config", config);

        Object[] reply = new Object[2];
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                reply[0] = value;
            }

            @Override
            public void error(String code, String message, Object details) {
                reply[1] = code + " " + message;
            }

            @Override
            public void notImplemented() {
                reply[1] = "notImplemented";
            }
        };
        dart.invokeFromDart(CHANNEL, "startAnalyze", args, result);
        long deadline = System.currentTimeMillis() + 20000;
        while (reply[0] == null && reply[1] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        String text = (String) reply[0];
        assertTrue(String.valueOf(reply[1]), text != null && text.contains("历时："));
        assertEquals(5, events.size());
        assertTrue(text.startsWith(String.join("", events.toArray(new String[0]))));
        assertTrue(text.contains("ping 127.0.0.1: 2/2 received"));
        assertTrue(text.contains("traceroute 127.0.0.1: unsupported"));
        assertTrue(text.contains("download " + server.url("/blob") + ": 16384 bytes"));
        assertTrue(text.contains("upload " + server.url("/up") + ": 1024 bytes"));
        assertEquals("GET", server.takeRequest().getMethod());
        assertEquals(1024, server.takeRequest().getBodySize());

        dart.invokeFromDart(CHANNEL, "release", null, result);
        assertEquals(null, reply[1]);
        server.shutdown();
    }

    private static Map<String, Object> item(String url, int maxSize) {
        Map<String, Object> item = new HashMap<>();
        item.put("url", url);
        item.put("max_data_size", maxSize);
        item.put("max_duration", 5);
        item.put("max_speed", 0);
        return item;
    }
}
