/*
 * Runs one startAnalyze pass against a loopback mock server and checks both the streamed events
 * and the final text reply. MockWebServer serves queued responses in the order requests arrive, so
 * the queue mirrors the config: three downloads, then one upload. The reply must begin with every
 * streamed event joined together.
 */
package app.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnosePluginTest {

    private static final String CHANNEL = "com.talrivan.cupid/network_diagnose";

    @Test
    public void startAnalyzeOnLoopbackStreamsResultsAndFinishes() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String base = "http://127.0.0.1:" + server.getPort();
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024])));
        // 1 MiB at 16 KiB per 100 ms needs about 6.4 s, far past the 1 s max_duration set below,
        // so only a partial byte count can come back.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[1024 * 1024])).throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS));
        // NO_RESPONSE holds the connection open without answering, the case the silent item must
        // report as an error.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.enqueue(new MockResponse().setBody("ok"));
        Dart.start();
        // Listening starts before startAnalyze, so every streamed event is collected.
        Dart.Events events = Dart.listen(CHANNEL + "_event", null);

        Map<String, Object> config = new HashMap<>();
        config.put("cpu_freq", 0);
        config.put("nic_speed_interval", 0);
        config.put("ping_times", 2);
        config.put("ping_interval", 10);
        config.put("ping_list", List.of("127.0.0.1"));
        config.put("trace_route_list", List.of("127.0.0.1"));
        config.put("iperf_list", null);
        // Cut at max_duration (1 s): a slow body is measured, a server that sends nothing is an error.
        Map<String, Object> slow = item(base + "/slow", 0);
        Map<String, Object> silent = item(base + "/silent", 0);
        slow.put("max_duration", 1);
        silent.put("max_duration", 1);
        // The blob item caps at 16 KiB, so its 64 KiB body is reported as 16384 bytes.
        config.put("http_download_list", List.of(item(base + "/blob", 16 * 1024), slow, silent));
        config.put("http_upload_list", List.of(item(base + "/up", 1024)));
        Map<String, Object> args = new HashMap<>();
        args.put("uid", "42");
        args.put("config", config);

        Dart.Reply reply = Dart.call(CHANNEL, "startAnalyze", args);
        assertTrue(reply.await(20000));
        String text = (String) reply.value;
        assertTrue(reply.toString(), reply.success && text.contains("历时："));
        assertEquals(7, events.events.size());
        assertTrue(text.startsWith(String.join("", events.events.toArray(new String[0]))));
        // Whether loopback answers an echo depends on the machine; the attempts are reported either way.
        assertTrue(text.matches("(?s).*ping 127.0.0.1: [0-2]/2 received.*"));
        assertTrue(text.contains("traceroute 127.0.0.1: unsupported"));
        assertTrue(text, text.contains("download " + base + "/blob: 16384 bytes"));
        assertTrue(text, text.matches("(?s).*download " + base + "/slow: [1-9]\\d* bytes in .*"));
        assertTrue(text, text.contains("download " + base + "/silent: java.io."));
        assertTrue(text.contains("upload " + base + "/up: 1024 bytes"));
        // The three downloads arrive first as GETs, and then the upload carries exactly its 1024
        // bytes.
        for (int i = 0; i < 3; i++) {
            assertEquals("GET", server.takeRequest().getMethod());
        }
        assertEquals(1024, server.takeRequest().getBodySize());

        // release ends the session and must report success before the server stops.
        assertTrue(Dart.call(CHANNEL, "release", null).success);
        server.shutdown();
    }

    /**
     * Each item defaults to a 5 s max_duration and max_speed 0; maxSize sets max_data_size, with 0
     * passed for the slow and silent items.
     */
    private static Map<String, Object> item(String url, int maxSize) {
        Map<String, Object> item = new HashMap<>();
        item.put("url", url);
        item.put("max_data_size", maxSize);
        item.put("max_duration", 5);
        item.put("max_speed", 0);
        return item;
    }
}
