package com.talrivan.tongdun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TongDunPluginTest {

    @Test
    public void initWithCallbackRepliesTrueAndStreamsTheBlackBox() throws Exception {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false, false);
        GeneratedPluginRegistrant.registerWith(engine);
        engine.getPlugins().attachToActivity(Robolectric.buildActivity(Activity.class).setup().get(), null);
        DartExecutor dart = engine.getDartExecutor();
        List<Object> events = new ArrayList<>();
        EventChannel.EventSink sink = new EventChannel.EventSink() {
            public void success(Object event) {
                events.add(event);
            }

            public void error(String code, String message, Object details) {
                events.add(code);
            }
        };
        dart.listenFromDart("tongdun_plugin/event", null, sink);
        List<Object> replies = new ArrayList<>();
        dart.invokeFromDart("tongdun_plugin/method", "initWithCallback", Map.of("isRelease", true), new MethodChannel.Result() {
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
        assertEquals(List.of(true), replies);
        String blackBox = (String) events.get(0);
        assertTrue(blackBox, blackBox.matches("[A-Za-z0-9+/]{43}="));
        dart.cancelFromDart("tongdun_plugin/event", null);
        dart.listenFromDart("tongdun_plugin/event", null, sink);
        assertEquals(List.of(blackBox, blackBox), events);
    }
}
