package try_.long_.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import app.analytics.TrackerInitializer;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataAnalyticsPluginTest {
    private final List<Object> replies = new ArrayList<>();

    @Test
    public void trackUploadsRealTimeEventsAtOnceAsGzippedLines() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        TrackerInitializer.uploadUrl = server.url("/log/upload").toString();
        TrackerInitializer.configUrl = server.url("/time/getconfig").toString();
        Application app = RuntimeEnvironment.getApplication();
        GlobalContext.setApplication(app);
        GlobalContext.setAppContext(app);
        TrackerInitializer.init();
        FlutterEngine engine = new FlutterEngine(app, null, false, false);
        GeneratedPluginRegistrant.registerWith(engine);
        DartExecutor dart = engine.getDartExecutor();

        track(dart, "not a map");
        Map<String, Object> noSeq = new HashMap<>();
        noSeq.put("eid", "no_seq");
        noSeq.put("isRealTime", true);
        track(dart, noSeq);
        Map<String, Object> event = new HashMap<>();
        event.put("eid", "enter_room");
        event.put("seq", 7);
        event.put("cc", "TG 1");
        event.put("isRealTime", "true");
        track(dart, event);
        assertEquals(List.of("error 埋点参数必须为Map类型", "ok", "ok"), replies);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String path = request.getPath();
        assertTrue(path, path.startsWith("/log/upload?") && path.contains("&cc=TG+1") && path.contains("&oaid_sm="));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(request.getBody().inputStream())) {
            in.transferTo(body);
        }
        String line = body.toString("UTF-8");
        assertTrue(line, !line.contains("\n") && line.contains("\"md_eid\":\"enter_room\"") && line.contains("\"seq\":\"7\""));
        server.shutdown();
    }

    private void track(DartExecutor dart, Object args) {
        dart.invokeFromDart("inke_data_analytics", "track", args, new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result == null ? "ok" : result);
            }

            public void error(String code, String message, Object details) {
                replies.add("error " + code);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
    }
}
