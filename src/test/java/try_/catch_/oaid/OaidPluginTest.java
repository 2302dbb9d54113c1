package try_.catch_.oaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import oaid.source.OaidManagerTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OaidPluginTest {

    @Test
    public void fetchDeviceIdsRepliesAndStreamsTheIds() throws Exception {
        OaidManagerTest.IdProvider.install("com.vivo.vms.IdProvider", "vivo-oaid");
        OaidManagerTest.managerFor("vivo");
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false, false);
        GeneratedPluginRegistrant.registerWith(engine);
        DartExecutor dart = engine.getDartExecutor();
        List<Object> events = new ArrayList<>();
        dart.listenFromDart("com.talrivan/oaid_event", null, new EventChannel.EventSink() {
            public void success(Object event) {
                events.add(new HashMap<>((Map<?, ?>) event));
            }

            public void error(String code, String message, Object details) {
                events.add(code);
            }
        });
        List<Object> replies = new ArrayList<>();
        dart.invokeFromDart("com.talrivan/oaid_plugin", "fetchDeviceIds", null, new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result);
            }

            public void error(String code, String message, Object details) {
                replies.add(code);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(1008614), replies);
        Map<String, String> ids = new HashMap<>();
        ids.put("oaid", "vivo-oaid");
        ids.put("vaid", "");
        ids.put("aaid", "");
        assertEquals(List.of(ids), events);
    }
}
