package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talrivan.cupid.webview.InKeH5Activity;
import com.talrivan.cupid.webview.YimiJSInterface;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebviewPluginTest {

    private final Object[] reply = new Object[1];

    private Object call(DartExecutor dart, String method, Object args) {
        reply[0] = null;
        dart.invokeFromDart(WebviewPlugin.NAME, method, args, new MethodChannel.Result() {
            public void success(Object result) { reply[0] = result; }
            public void error(String code, String message, Object details) { reply[0] = "error " + code; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    @Test
    public void launchOpensThePageAndPageMessagesReachDart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterEngine engine = new FlutterEngine(app, null, false, false);
        engine.getPlugins().add(new WebviewPlugin());
        DartExecutor dart = engine.getDartExecutor();

        // Without the optional flags, launch still opens the page.
        assertEquals(true, call(dart, "launch", Collections.singletonMap("url", "https://page.test/a")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InKeH5Activity.class.getName(), started.getComponent().getClassName());
        InKeH5Activity page = Robolectric.buildActivity(InKeH5Activity.class, started).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals("https://page.test/a", web.getLastLoadedUrl());

        // The page posts from the JS bridge thread; Dart gets it on the main thread.
        YimiJSInterface bridge = (YimiJSInterface) web.getJavascriptInterface("LXFlutter");
        Thread jsThread = new Thread(() -> bridge.postMessage("hello"));
        jsThread.start();
        jsThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        List<MethodCall> sent = dart.sentToDart(WebviewPlugin.NAME);
        MethodCall last = sent.get(sent.size() - 1);
        assertEquals("javascriptChannelMessage", last.method);
        assertEquals("hello", ((Map<?, ?>) last.arguments).get("message"));

        call(dart, "evaluateJavascript", Collections.singletonMap("jscode", "window.x=1"));
        assertEquals("window.x=1", web.getLastEvaluatedJavascript());

        assertEquals("", call(dart, "closeWebView", null));
        assertTrue(page.isFinishing());
    }
}
