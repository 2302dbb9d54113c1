/*
 * Exercises the talrivan_network channel against a loopback MockWebServer that each test starts
 * fresh. It covers the HTTP verbs, upload, download and progress speed. It covers the error codes
 * for a 404, a refused connection and a read timeout, and uploadWithType against a configured
 * upload URL. Every request goes through call, which waits for the reply, and the server's
 * recorded requests show what the plugin actually sent.
 */
package app.flutter.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.quavatro.cyvozo.file.upload.manager.UploadConfig;
import com.quavatro.cyvozo.network.http.ProgressListener;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.MethodCall;

import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class TalrivanNetworkPluginTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free loopback port; url reads it back, so each test's URLs point at its
        // own server.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Dart.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void verbsSendWhatDartGaveAndAnswerTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        Map<String, Object> args = args("/x");
        args.put("queryParams", Map.of("a", "1"));
        args.put("headers", Map.of("H", "v"));
        // GET appends the query after "?&", so a=1 arrives as /x?&a=1, and the header passes
        // through unchanged.
        assertEquals("got", call("get", args).value);
        RecordedRequest get = server.takeRequest();
        assertEquals("/x?&a=1", get.getPath());
        assertEquals("v", get.getHeader("H"));

        server.enqueue(new MockResponse().setBody("posted"));
        args = args("/p");
        args.put("body", Map.of("k", "v"));
        // A map body is sent as JSON with a UTF-8 JSON content type.
        assertEquals("posted", call("post", args).value);
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("application/json; charset=utf-8", post.getHeader("Content-Type"));
        assertEquals("v", new JSONObject(post.getBody().readUtf8()).getString("k"));

        server.enqueue(new MockResponse().setBody("put"));
        args = args("/u");
        args.put("body", Map.of("n", 2));
        assertEquals("put", call("put", args).value);
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT", put.getMethod());
        // Numbers keep their type, so n comes back as the int 2.
        assertEquals(2, new JSONObject(put.getBody().readUtf8()).getInt("n"));

        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), "file-bytes".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody("uploaded"));
        args = args("/up");
        args.put("filePath", file.getPath());
        // The file's raw bytes are the request body.
        assertEquals("uploaded", call("upload", args).value);
        assertEquals("file-bytes", server.takeRequest().getBody().readUtf8());

        server.enqueue(new MockResponse().setBody("downloaded"));
        // The test does not create the dl directory; the download writes the file there and
        // replies with the URL, not the path.
        File target = new File(file.getParentFile(), "dl/" + file.getName());
        args = args("/d");
        args.put("filePath", target.getPath());
        assertEquals(args.get("url"), call("download", args).value);
        assertEquals("downloaded", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        long[] speed = new long[1];
        ProgressResponseBody body = new ProgressResponseBody(ResponseBody.create(null, new byte[4000]), new ProgressListener() {
            @Override
            public void onFailure(Call call, Throwable e) {
            }

            @Override
            public void update(long bytesRead, long contentLength, float progress, long bytesPerSecond) {
                speed[0] = Math.max(speed[0], bytesPerSecond);
            }
        });
        // Backdating lastUpdateTime by 500 ms before reading 4000 bytes puts the expected rate
        // near 4000 bytes / 0.5 s = 8000 bytes/s. Extra elapsed time only lowers it, and the lower
        // bound of 5000 allows up to 800 ms in all.
        body.lastUpdateTime = System.currentTimeMillis() - 500;
        body.bytes();
        Dart.idle();
        assertTrue(String.valueOf(speed[0]), speed[0] > 5000 && speed[0] <= 8000);
    }

    @Test
    public void errorsAndTimeoutsFromDart() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        // A 404 on get replies with an empty value rather than the body.
        assertEquals("", call("get", args("/404")).value);
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        Map<String, Object> args = args("/404");
        File target = new File(File.createTempFile("missing", ".bin").getParentFile(), "never-" + System.nanoTime());
        args.put("filePath", target.getPath());
        // A failed download reports errorCode onFailure and leaves no file at the target.
        assertEquals("onFailure", call("download", args).errorCode);
        assertTrue(!target.exists());

        int closedPort;
        // Opening and closing a server socket yields a port with no listener, so the get is
        // refused and answers -1.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        args = new HashMap<>();
        args.put("url", "http://127.0.0.1:" + closedPort + "/x");
        assertEquals("-1", call("get", args).errorCode);

        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        args = args("/slow");
        // With no answer and a 500 ms read timeout, get fails with -3, well inside the 10 s bound.
        args.put("readTimeout", 500);
        long start = System.nanoTime();
        assertEquals("-3", call("get", args).errorCode);
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) < 10000);

        // setLogEnable only has to reply.
        assertTrue(call("setLogEnable", Map.of("enableLog", true)).replied);
        // The unregistered twin of this plugin answers it the same way.
        Dart.Reply twin = new Dart.Reply();
        // The twin is built with null and called directly, outside any channel, with the Reply as
        // its result.
        new com.talrivan.network.talrivan_network.TalrivanNetworkPlugin(null).onMethodCall(new MethodCall("setLogEnable", Map.of("enableLog", true)), twin);
        assertTrue(twin.replied);
        // Unknown methods answer not implemented.
        assertTrue(call("nope", null).notImplemented);
    }

    @Test
    public void uploadWithTypeGoesToTheConfiguredUrl() throws Exception {
        File file = File.createTempFile("res", ".jpg");
        Files.write(file.toPath(), "img".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> args = new HashMap<>();
        args.put("type", "image");
        args.put("filePath", file.getPath());
        args.put("opt", "{}");

        // initUpload points uploads at /upload on this server before any uploadWithType call.
        TalrivanNetworkPlugin.initUpload(RuntimeEnvironment.getApplication(), new UploadConfig(url("/upload")));
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0,\"url\":\"http://cdn/res.jpg\"}"));
        // The server's url moves under data, next to an md5 that the plugin adds; the request body
        // carries both the type and the file contents.
        JSONObject reply = new JSONObject((String) call("uploadWithType", args).value);
        assertEquals(0, reply.getInt("dm_error"));
        assertEquals("http://cdn/res.jpg", reply.getJSONObject("data").getString("url"));
        assertEquals("b798abe6e1b1318ee36b0dcb3fb9e4d3", reply.getJSONObject("data").getString("md5"));
        String sent = server.takeRequest().getBody().readUtf8();
        assertTrue(sent.contains("image") && sent.contains("img"));

        server.enqueue(new MockResponse().setBody("{\"dm_error\":7,\"error_msg\":\"too big\"}"));
        reply = new JSONObject((String) call("uploadWithType", args).value);
        assertEquals(7, reply.getInt("dm_error"));
        // A non-zero dm_error passes through, and the server's error_msg comes back under the key
        // err_msg.
        assertEquals("too big", reply.getString("err_msg"));
    }

    private Map<String, Object> args(String path) {
        Map<String, Object> args = new HashMap<>();
        // Only url is set, and each test adds what its call needs.
        args.put("url", url(path));
        return args;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private static Dart.Reply call(String method, Object args) {
        Dart.Reply reply = Dart.call("talrivan_network", method, args);
        // The await result is ignored; callers assert on the reply's fields instead.
        reply.await(15000);
        return reply;
    }
}
