package try_.catch_.for_.shuzilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShuzilmPluginTest {
    private final List<Object> replies = new ArrayList<>();

    @Test
    public void getSmidAnswersEmptyThenStreamsTheIdOnTheMainThread() throws Exception {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false, false);
        GeneratedPluginRegistrant.registerWith(engine);
        DartExecutor dart = engine.getDartExecutor();
        List<Object> events = new ArrayList<>();
        dart.listenFromDart("com.talrivan.cupid/shuzilmEvent", null, new EventChannel.EventSink() {
            public void success(Object event) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                events.add(event);
            }

            public void error(String code, String message, Object details) {
                events.add(code);
            }
        });
        call(dart, "getStatus");
        call(dart, "init");
        call(dart, "getSmid");
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String event = (String) events.get(0);
        assertTrue(event, event.matches("\\{\"smid\": \"[0-9a-f]{32}\"}"));
        call(dart, "getSmid");
        call(dart, "getStatus");
        assertEquals(List.of("", "null", "", event.substring(10, 42), "done_request_smid"), replies);
    }

    private void call(DartExecutor dart, String method) {
        dart.invokeFromDart("com.talrivan.cupid/shuzilm", method, null, new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(String.valueOf(result));
            }

            public void error(String code, String message, Object details) {
                replies.add(code);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
    }
}
