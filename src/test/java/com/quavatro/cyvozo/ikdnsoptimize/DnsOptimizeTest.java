package com.quavatro.cyvozo.ikdnsoptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.cyvozo.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.network.quality.HttpEventListener;
import com.quavatro.cyvozo.network.quality.track.NetworkLogManager;
import com.quavatro.cyvozo.network.quality.track.NetworkLogModel;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DnsOptimizeTest {

    @Test
    public void configuredHostResolvesToItsFastestAddressAndCallsAreRecorded() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/cfg")) {
                    return new MockResponse().setBody("{\"httpdns_refresh_timeout\":60,\"httpdns_switch\":true,"
                            + "\"httpdns_hosts\":[{\"host\":\"api.dns.test\",\"ips\":[\"127.0.0.1\"],\"port\":" + server.getPort() + "}]}");
                }
                return new MockResponse().setBody("hello " + request.getHeader("Host"));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        OkHttpClient.Builder builder = new OkHttpClient.Builder().eventListenerFactory(HttpEventListener.FACTORY);
        OkHttpClient client = DnsOptimizeAdapter.build(RuntimeEnvironment.getApplication(), builder, () -> server.url("/cfg").toString());

        DnsOptimizeAdapter.setEnable(true);
        long deadline = System.currentTimeMillis() + 10000;
        while (AppPingHelper.getInstance().getHostIpMap().get("api.dns.test") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("127.0.0.1", AppPingHelper.getInstance().getHostIpMap().get("api.dns.test"));

        Request request = new Request.Builder().url("http://api.dns.test:" + server.getPort() + "/hello").build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals("hello api.dns.test:" + server.getPort(), response.body().string());
        }
        NetworkLogModel model = lastLog();
        assertEquals("api.dns.test", model.reqHost);
        assertEquals("/hello", model.reqPath);
        assertEquals("127.0.0.1", model.ip);
        assertEquals("200", model.respCode);
        assertEquals("GET", model.reqMethod);

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        try {
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + closedPort + "/x").build()).execute();
        } catch (IOException e) {
            assertTrue(e instanceof ConnectException);
        }
        assertEquals(String.valueOf(HttpEventListener.CONNECT_EXCEPTION), lastLog().respCode);
        server.shutdown();
    }

    private static NetworkLogModel lastLog() {
        List<NetworkLogModel> logs = NetworkLogManager.getInstance().getNetworkLogList();
        return logs.get(logs.size() - 1);
    }
}
