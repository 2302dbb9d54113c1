/*
 * Tests the HTTP layer against loopback MockWebServers: request shape and dm_error handling
 * through HttpWorkerWrapper and the dynconfig switch, method and cache-mode handling in
 * HttpWorker, how RxOkHttp retries end, and how downloads report failures and speed. Where
 * requests are built from service info, ServiceInfoService is initialised with the server's URL so
 * they reach it. Results from background threads are waited for with Dart.await, which polls a
 * flag that callbacks or the local await helper set. Each test shuts its server down at its end.
 */
package com.obronix.common.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obronix.common.core.impl.NvwaSdkConfigSwitch;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.obronix.common.network.NetworkContext;
import com.quavatro.cyvozo.network.http.HttpWorker;
import com.quavatro.cyvozo.network.http.NetWorkResultEntity;
import com.quavatro.cyvozo.network.http.NetworkCallback;
import com.quavatro.cyvozo.network.http.ProgressListener;
import com.quavatro.cyvozo.network.http.ProgressResponseBody;
import com.quavatro.cyvozo.network.http.RxOkHttp;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.io.File;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import rx.Notification;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Dart;
import framework.support.service.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class HttpWorkerWrapperTest {

    @Test
    public void dynconfigPostReachesTheServiceInfoUrlAndParsesDmError() throws Exception {
        Dart.start();
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String host = "http://127.0.0.1:" + server.getPort();
        // The fourth init argument is the server's base URL; dynconfig requests built from it
        // reach the mock server, as the recorded path confirms.
        ServiceRegistry.getInstance().getService(ServiceInfoService.class).init("app-key", "", "", host, "", 1);
        // This key comes back as the uberctx-_namespace_appkey_ header checked below.
        NetworkCommonStorage.setAppKey("app-key");

        // One config entry switches nvwa_crash_log_switch on; once initNvwaConfig has parsed it,
        // getCrashLogSwitch returns 1.
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0,\"data\":{\"configs\":[{\"key\":\"nvwa_crash_log_switch\",\"onoff\":1}]}}"));
        NvwaSdkConfigSwitch.getInstance().initNvwaConfig();
        assertTrue(Dart.await(() -> NvwaSdkConfigSwitch.getInstance().getCrashLogSwitch() == 1, 10000));
        // The switch only changes after the answer is received, so the request is already recorded
        // and takeRequest returns without blocking.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getPath(), request.getPath().startsWith("/api/dynconfig/cfg/get"));
        assertEquals("app-key", request.getHeader("uberctx-_namespace_appkey_"));
        // The body is JSON whose keys array names nvwa_crash_log_switch first.
        assertEquals("nvwa_crash_log_switch", new JSONObject(request.getBody().readUtf8()).getJSONArray("keys").get(0));

        // A nonzero dm_error sends postJson to onFail with that code and error_msg, giving "1102
        // expired", not to onSuccess.
        server.enqueue(new MockResponse().setBody("{\"dm_error\":1102,\"error_msg\":\"expired\"}"));
        String[] failed = new String[1];
        HttpWorkerWrapper.postJson(new NvwaSdkConfigSwitch.DynconfigReqParam(), new RspInkeDefault<>(Object.class), new NetworkCallback<RspInkeDefault<Object>>() {
            @Override
            public void onSuccess(RspInkeDefault<Object> responser) {
                failed[0] = "success";
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                failed[0] = errorCode + " " + errorMessage;
            }
        }, (byte) 0).subscribe();
        assertTrue(Dart.await(() -> failed[0] != null, 10000));
        assertEquals("1102 expired", failed[0]);
        assertEquals("application/json; charset=utf-8", server.takeRequest().getHeader("Content-Type"));
        server.shutdown();
    }

    @Test
    public void oneWorkerKeepsEachRequestsMethodAndEveryCacheModeAnswers() throws Exception {
        Dart.start();
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String host = "http://127.0.0.1:" + server.getPort();
        ServiceRegistry.getInstance().getService(ServiceInfoService.class).init("app-key", "", "", host, "", 1);
        // One shared worker (getInstace, as named) serves every request below, so methods must not
        // leak between them.
        HttpWorker worker = HttpWorker.getInstace(NetworkContext.getAppContext());

        server.enqueue(new MockResponse().setBody("{\"dm_error\":0}"));
        await(worker.post(new NvwaSdkConfigSwitch.DynconfigReqParam(), new RspInkeDefault<>(Object.class), null, (byte) 0));
        assertEquals("POST", server.takeRequest().getMethod());
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0}"));
        await(worker.get(host + "/plain", new RspInkeDefault<>(Object.class)));
        assertEquals("GET", server.takeRequest().getMethod());

        server.enqueue(new MockResponse().setBody("{\"dm_error\":0}"));
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0}"));
        // Both Observables are created before either runs and are merged, so the two requests can
        // be in flight together on the same worker.
        rx.Observable<RspInkeDefault<Object>> post = worker.post(new NvwaSdkConfigSwitch.DynconfigReqParam(), new RspInkeDefault<>(Object.class), null, (byte) 0);
        rx.Observable<RspInkeDefault<Object>> get = worker.get(new NvwaSdkConfigSwitch.DynconfigReqParam(), new RspInkeDefault<>(Object.class), null, (byte) 0);
        await(rx.Observable.merge(post, get));
        List<String> methods = new ArrayList<>(Arrays.asList(server.takeRequest().getMethod(), server.takeRequest().getMethod()));
        // Sorted because arrival order isn't fixed; one GET and one POST shows each request kept
        // its own method.
        Collections.sort(methods);
        assertEquals(Arrays.asList("GET", "POST"), methods);

        // For cache modes 2 and 3, a connection dropped at its start must still end in onFail,
        // never success or silence.
        for (byte cacheMode : new byte[] {2, 3}) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            String[] failed = new String[1];
            worker.get(new NvwaSdkConfigSwitch.DynconfigReqParam(), new RspInkeDefault<>(Object.class), new NetworkCallback<RspInkeDefault<Object>>() {
                @Override
                public void onSuccess(RspInkeDefault<Object> responser) {
                    failed[0] = "success";
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    failed[0] = "fail";
                }
            }, cacheMode).subscribe();
            assertTrue("cache mode " + cacheMode, Dart.await(() -> failed[0] != null, 10000));
            assertEquals("fail", failed[0]);
        }

        RspNvwaDefault<Object> noObject = new RspNvwaDefault<>(Object.class);
        // dm_error 0 alone is not enough: with null data, and below with array data, isSuccess is
        // false.
        noObject.parser("{\"dm_error\":0,\"data\":null}");
        assertFalse(noObject.isSuccess());
        noObject.parser("{\"dm_error\":0,\"data\":[1,2]}");
        assertFalse(noObject.isSuccess());
        server.shutdown();
    }

    @Test
    public void retriesEndInTheErrorAndDownloadsReportTheirFailures() throws Exception {
        Dart.start();
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // A 300 ms read timeout makes each NO_RESPONSE attempt fail quickly with a socket timeout.
        OkHttpClient quick = new OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS).build();
        // One retry, 10 ms after the failure.
        RetryStrategy once = new RetryStrategy() {
            @Override
            public int getMaxRetryCount() {
                return 1;
            }

            @Override
            public long getRetryInterval(int n) {
                return 10;
            }
        };
        for (boolean retry : new boolean[] {true, false}) {
            // Queues one unanswered response per attempt: with retry, i runs 0 and 1, giving two
            // for the first try and its single retry; without, i starts at 1 and only one is
            // queued.
            for (int i = retry ? 0 : 1; i < 2; i++) {
                server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
            }
            Call call = quick.newCall(new Request.Builder().url(server.url("/slow")).build());
            Notification<NetWorkResultEntity> end = RxOkHttp.create(quick, call).setIsRetry(retry).setRetryStrategy(once).enqueue()
                    .timeout(20, TimeUnit.SECONDS).materialize().toBlocking().last();
            assertTrue("retry " + retry, end.isOnError());
            Throwable cause = end.getThrowable();
            // Walks the cause chain until a SocketTimeoutException or the end, so a timeout
            // wrapped in other exceptions still passes.
            while (!(cause instanceof SocketTimeoutException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(end.getThrowable().toString(), cause instanceof SocketTimeoutException);
        }

        BlockingQueue<Object> failures = new ArrayBlockingQueue<>(10);
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onFailure(Call call, Throwable e) {
                failures.add(e);
            }

            @Override
            public void update(long bytesRead, long contentLength, float progress, long speed) {
            }
        };
        // createTempFile leaves an empty file, so length 0 after the 404 means nothing was written
        // to it.
        File target = File.createTempFile("download", ".bin");
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        HttpWorker.getInstace(NetworkContext.getAppContext()).downLoad(server.url("/gone").toString(), target.getPath(), listener);
        assertTrue(failures.poll(10, TimeUnit.SECONDS) != null);
        assertEquals(0, target.length());
        // A 64 KiB body cut off mid-transfer must also reach onFailure, not just an error status.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[64 * 1024])).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        HttpWorker.getInstace(NetworkContext.getAppContext()).downLoad(server.url("/cut").toString(), target.getPath(), listener);
        assertTrue(failures.poll(10, TimeUnit.SECONDS) != null);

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
        // Backdates the last refresh by 500 ms. If speed is bytes over the time since then, 4000
        // bytes in 0.5 s gives 8000 B/s, and the lower bound of 5000 still holds if up to 0.8 s
        // pass.
        body.lastRefreshUiTime = System.currentTimeMillis() - 500;
        // Reading the whole body drives the progress listener.
        body.bytes();
        Dart.idle();
        assertTrue(String.valueOf(speed[0]), speed[0] > 5000 && speed[0] <= 8000);
        server.shutdown();
    }

    /**
     * Counts both error and completion as done and ignores items, so it only proves the Observable
     * ended; callers check the outcome on the server side.
     */
    private static <T> void await(rx.Observable<T> observable) {
        boolean[] done = new boolean[1];
        observable.subscribe(item -> { }, error -> done[0] = true, () -> done[0] = true);
        assertTrue(Dart.await(() -> done[0], 10000));
    }
}
