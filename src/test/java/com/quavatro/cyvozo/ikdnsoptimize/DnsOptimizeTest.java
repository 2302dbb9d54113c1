package com.quavatro.cyvozo.ikdnsoptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.network.quality.HttpEventListener;
import com.quavatro.cyvozo.network.quality.track.NetworkLogManager;
import com.quavatro.cyvozo.network.quality.track.NetworkLogModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import app.analytics.TrackerInitializer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class DnsOptimizeTest {

    @Test
    public void trackerClientResolvesConfiguredHostToItsFastestAddressAndRecordsCalls() throws Exception {
        MockWebServer server = new MockWebServer();
        // Config requests get the host mapping; any other path echoes the Host header, showing
        // which name the client used while connecting to 127.0.0.1.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/time/getconfig")) {
                    return new MockResponse().setBody("{\"httpdns_refresh_timeout\":60,\"httpdns_switch\":true,"
                            + "\"httpdns_hosts\":[{\"host\":\"api.dns.test\",\"ips\":[\"127.0.0.1\"],\"port\":" + server.getPort() + "}]}");
                }
                return new MockResponse().setBody("hello " + request.getHeader("Host"));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Dart.start();
        TrackerInitializer.configUrl = "http://127.0.0.1:" + server.getPort() + "/time/getconfig";
        OkHttpClient client = TrackerInitializer.httpClient;

        DnsOptimizeAdapter.setEnable(true);
        // Until the mapping is loaded, api.dns.test can't be resolved, so the request below would
        // fail.
        assertTrue(Dart.await(() -> "127.0.0.1".equals(AppPingHelper.getInstance().getHostIpMap().get("api.dns.test")), 10000));
        Request request = new Request.Builder().url("http://api.dns.test:" + server.getPort() + "/hello").build();
        try (Response response = client.newCall(request).execute()) {
            // The Host header keeps the name and port even though the connection went to
            // 127.0.0.1.
            assertEquals("hello api.dns.test:" + server.getPort(), response.body().string());
        }
        NetworkLogModel model = lastLog();
        assertEquals("api.dns.test", model.reqHost);
        assertEquals("/hello", model.reqPath);
        assertEquals("127.0.0.1", model.ip);
        assertEquals("200", model.respCode);

        int closedPort;
        // Binding and then closing a socket yields a port with no listener, so the call below
        // fails while connecting.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        try {
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + closedPort + "/x").build()).execute();
        } catch (IOException expected) {
            // recorded by the event listener below
        }
        // The failure is logged with the CONNECT_EXCEPTION code written as the response code.
        assertEquals(String.valueOf(HttpEventListener.CONNECT_EXCEPTION), lastLog().respCode);

        // The derived client keeps the tracker client's event listener, but its lookup always
        // throws, so the call fails before connecting.
        OkHttpClient noDns = client.newBuilder().dns(hostname -> {
            throw new UnknownHostException(hostname);
        }).build();
        try {
            noDns.newCall(new Request.Builder().url("http://unknown.dns.test/x").build()).execute();
        } catch (IOException expected) {
            // recorded by the event listener below
        }
        assertEquals(String.valueOf(HttpEventListener.UNKNOWN_HOST_EXCEPTION), lastLog().respCode);
        // cost is a numeric string; the bound checks the failed lookup was logged with a small
        // value.
        assertTrue(lastLog().cost, Double.parseDouble(lastLog().cost) < 10000);
        server.shutdown();
    }

    @Test
    public void everyThirtiethCallSendsOneQualityBatchWithTheUid() throws Exception {
        MockWebServer server = new MockWebServer();
        QueueDispatcher answers = new QueueDispatcher();
        // With fail-fast set, each request gets this empty 200 answer, since nothing is queued.
        answers.setFailFast(new MockResponse());
        server.setDispatcher(answers);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Dart.start();
        TrackerInitializer.uploadUrl = "http://127.0.0.1:" + server.getPort() + "/log/upload";
        // The uid set over the account channel is expected in the batch as md_userid 4242.
        Dart.call("com.talrivan.cupid/account", "setUid", Collections.singletonMap("uid", "4242"));
        for (int i = 0; i < NetworkLogManager.mLimit; i++) {
            TrackerInitializer.httpClient.newCall(new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/q").build()).execute().close();
        }
        // Quality events wait for the tracker's next flush (every 15 s).
        long deadline = System.currentTimeMillis() + 20000;
        String batch = null;
        // Takes requests until a batch is found or the 20 s deadline passes, recomputing the
        // remaining wait each time.
        for (RecordedRequest request; batch == null && (request = server.takeRequest(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (request.getPath().startsWith("/log/upload")) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The upload body is gzipped, one event per line; the first moni_network line is
                // the quality batch.
                try (GZIPInputStream in = new GZIPInputStream(request.getBody().inputStream())) {
                    in.transferTo(body);
                }
                batch = Arrays.stream(body.toString("UTF-8").split("\n")).filter(line -> line.contains("moni_network")).findFirst().orElse(null);
            }
        }
        assertTrue(batch, batch != null && batch.contains("\"md_userid\":\"4242\""));
        // Counts the entries: a line with N reqHost keys splits into N + 1 pieces, so three
        // entries give four pieces.
        assertEquals(NetworkLogManager.mLimit, batch.split("reqHost").length - 1);
        server.shutdown();
    }

    private static NetworkLogModel lastLog() {
        // Takes the newest entry; the list must not be empty when this is called.
        List<NetworkLogModel> logs = NetworkLogManager.getInstance().getNetworkLogList();
        return logs.get(logs.size() - 1);
    }
}
