package try_.catch_.faceverify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceVerifyPluginTest {
    private final List<Object> replies = new ArrayList<>();

    @Test
    public void verifyIdChecksTheNumberAndFaceServiceEndsNotVerified() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false, false);
        GeneratedPluginRegistrant.registerWith(engine);
        engine.getPlugins().attachToActivity(Robolectric.buildActivity(Activity.class).setup().get(), null);
        DartExecutor dart = engine.getDartExecutor();
        call(dart, "verifyId", Map.of("id", "11010519491231002x"));
        call(dart, "verifyId", Map.of("id", "440304199001011233"));
        call(dart, "verifyId", Map.of("id", "440304199001011234"));
        call(dart, "verifyId", Map.of("id", "440304199002301233"));
        call(dart, "verifyId", Map.of("id", ""));
        Map<String, Object> face = new HashMap<>();
        face.put("userName", "Li Lei");
        face.put("idNo", "440304199001011233");
        face.put("orderNo", "order-1");
        face.put("mode", 0);
        face.put("compareType", "none");
        call(dart, "openCloudFaceService", face);
        face.put("compareType", "other");
        call(dart, "openCloudFaceService", face);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, true, false, false, false, "error -2 not verified",
                "error -1 inputData is missing"), replies);
    }

    private void call(DartExecutor dart, String method, Object args) {
        dart.invokeFromDart("talrivan_faceverify", method, args, new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result);
            }

            public void error(String code, String message, Object details) {
                replies.add("error " + code + " " + message);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
    }
}
