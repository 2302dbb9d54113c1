package try_.catch_.for_.shuzilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class ShuzilmPluginTest {

    @Test
    public void getSmidAnswersEmptyThenStreamsTheIdOnTheMainThread() {
        Dart.start();
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        Dart.engine().getDartExecutor().listenFromDart("com.talrivan.cupid/shuzilmEvent", null, new EventChannel.EventSink() {
            public void success(Object event) {
                events.add(Looper.getMainLooper().isCurrentThread() ? event : "off the main thread");
            }

            public void error(String code, String message, Object details) {
                events.add(code);
            }
        });
        assertEquals("success ", call("getStatus"));
        assertEquals("success null", call("init"));
        assertEquals("success ", call("getSmid"));
        assertTrue(Dart.await(() -> !events.isEmpty(), 5000));
        String event = (String) events.get(0);
        assertTrue(event, event.matches("\\{\"smid\": \"[0-9a-f]{32}\"}"));
        assertEquals("success " + event.substring(10, 42), call("getSmid"));
        assertEquals("success done_request_smid", call("getStatus"));
    }

    private static String call(String method) {
        return Dart.call("com.talrivan.cupid/shuzilm", method, null).toString();
    }
}
