package com.obronix.common.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obronix.common.core.impl.NvwaSdkConfigSwitch;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.quavatro.cyvozo.network.http.NetworkCallback;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Dart;
import try_.long_.service.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class HttpWorkerWrapperTest {

    @Test
    public void dynconfigPostReachesTheServiceInfoUrlAndParsesDmError() throws Exception {
        Dart.start();
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String host = "http://127.0.0.1:" + server.getPort();
        ServiceRegistry.getInstance().getService(ServiceInfoService.class).init("app-key", "", "", host, "", 1);
        NetworkCommonStorage.setAppKey("app-key");

        server.enqueue(new MockResponse().setBody("{\"dm_error\":0,\"data\":{\"configs\":[{\"key\":\"nvwa_crash_log_switch\",\"onoff\":1}]}}"));
        NvwaSdkConfigSwitch.getInstance().initNvwaConfig();
        assertTrue(Dart.await(() -> NvwaSdkConfigSwitch.getInstance().getCrashLogSwitch() == 1, 10000));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getPath(), request.getPath().startsWith("/api/dynconfig/cfg/get"));
        assertEquals("app-key", request.getHeader("uberctx-_namespace_appkey_"));
        assertEquals("nvwa_crash_log_switch", new JSONObject(request.getBody().readUtf8()).getJSONArray("keys").get(0));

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
}
