/*
 * Runs the IK network manager against a local MockWebServer: a GET parsed into Entity, a POST with
 * a JSON body and a raw result, and PUT uploads of a file with progress callbacks, plus the codes
 * for an unparsable body and a refused connection. Every callback feeds one blocking queue, and
 * next reads it in order with a ten second limit, so each expectation matches the order in which
 * the manager reports. The upload is checked for both IKNetworkManager and NewIkNetworkManager.
 * Afterwards the client's connection pool must hold only idle connections, which shows each
 * response was closed.
 */
package com.wellara.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obronix.common.newconnection.api.NewIkNetworkManager;
import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class IKNetworkManagerTest {

    /**
     * Parse target; its public fields are named as in the JSON body.
     */
    public static class Entity {
        public int dm_error;
        public String name;
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * Capacity 10: add throws if more than ten results pile up unread.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(10);
    /**
     * Successes put their result and failures their boxed error code on the same queue, so next
     * returns either kind.
     */
    private final IKNetworkManager.NetworkCallback<Object> callback = new IKNetworkManager.NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            results.add(result);
        }

        @Override
        public void onFailure(int errorCode) {
            results.add(errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Dart.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void requestsParseTheBodyOrHandItOnRaw() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0,\"name\":\"cfg\"}"));
        BaseRequest get = request("/conf", IKNetworkManager.REQ_TYPE.GET);
        IKNetworkManager.getInstance().getAsyncHttp(get, new BaseResponse<>(Entity.class), callback);
        assertEquals("cfg", ((Entity) next()).name);
        assertEquals("GET", server.takeRequest().getMethod());

        server.enqueue(new MockResponse().setBody("raw"));
        BaseRequest post = request("/post", IKNetworkManager.REQ_TYPE.POST);
        post.reqBody = Map.of("k", "v");
        // needParse false hands the body string to onSuccess unparsed, even though an Entity
        // response is given.
        post.needParse = false;
        IKNetworkManager.getInstance().postAsyncHttp(post, new BaseResponse<>(Entity.class), callback);
        assertEquals("raw", next());
        RecordedRequest recorded = server.takeRequest();
        // The map is sent as compact JSON with a JSON content type.
        assertEquals("{\"k\":\"v\"}", recorded.getBody().readUtf8());
        assertTrue(recorded.getHeader("Content-Type").startsWith("application/json"));

        File file = File.createTempFile("put", ".bin");
        Files.write(file.toPath(), "payload".getBytes(StandardCharsets.UTF_8));
        UploadRequest upload = new UploadRequest();
        // An upload takes a full URL rather than a path.
        upload.reqUrl = "http://127.0.0.1:" + server.getPort() + "/put";
        upload.filePath = file.getPath();
        upload.contentType = "application/octet-stream";
        server.enqueue(new MockResponse().setBody("stored"));
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onProgress(int id, long bytesWritten, long contentLength) {
                results.add(bytesWritten + "/" + contentLength);
            }

            @Override
            public void onFinished() {
                results.add("finished");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                results.add(errorCode);
            }
        };
        IKNetworkManager.getInstance().putAsyncHttp(upload, listener);
        assertEquals("start", next());
        // A single progress call covers the seven-byte payload, bytesWritten 7 of contentLength 7,
        // before finished.
        assertEquals("7/7", next());
        assertEquals("finished", next());
        assertEquals("payload", server.takeRequest().getBody().readUtf8());
        // Waits until the pool holds at least one connection and all of them are idle; a response
        // body left open would keep one busy.
        assertTrue(Dart.await(() -> allIdle(IKNetworkManager.getInstance().mOkHttpClient), 5000));

        OkHttpClient client = new OkHttpClient();
        // The newer manager uses the client passed to init, so its pool is the one checked below.
        NewIkNetworkManager.getInstance().init(client);
        server.enqueue(new MockResponse().setBody("stored"));
        // An empty header map and the same listener, so the same three results are expected in
        // order.
        NewIkNetworkManager.getInstance().putAsyncHttp(upload, new LinkedHashMap<>(), listener);
        assertEquals("start", next());
        assertEquals("7/7", next());
        assertEquals("finished", next());
        assertTrue(Dart.await(() -> allIdle(client), 5000));
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        server.enqueue(new MockResponse().setBody("not json"));
        IKNetworkManager.getInstance().getAsyncHttp(request("/bad", IKNetworkManager.REQ_TYPE.GET), new BaseResponse<>(Entity.class), callback);
        // A body that is not JSON is reported as PARSE_EXCEPTION.
        assertEquals(IKNetworkManager.PARSE_EXCEPTION, next());

        int closedPort;
        // Binding and closing a socket yields a local port with no listener, so the connect is
        // refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        BaseRequest closed = request("/x", IKNetworkManager.REQ_TYPE.GET);
        closed.reqUrl = "http://127.0.0.1:" + closedPort + "/x";
        IKNetworkManager.getInstance().getAsyncHttp(closed, new BaseResponse<>(Entity.class), callback);
        assertEquals(IKNetworkManager.HTTP_EXCEPTION, next());
    }

    private BaseRequest request(String path, IKNetworkManager.REQ_TYPE type) {
        BaseRequest request = new BaseRequest();
        request.reqUrl = "http://127.0.0.1:" + server.getPort() + path;
        request.reqType = type;
        return request;
    }

    /** Every pooled connection is back in the pool: no response was left open. */
    private static boolean allIdle(OkHttpClient client) {
        ConnectionPool pool = client.connectionPool();
        // Needs at least one connection, so a pool that was never used does not count as idle.
        return pool.connectionCount() > 0 && pool.connectionCount() == pool.idleConnectionCount();
    }

    private Object next() throws InterruptedException {
        // Returns null after ten seconds with nothing queued, which fails the equality checks
        // instead of blocking the run.
        return results.poll(10, TimeUnit.SECONDS);
    }
}
