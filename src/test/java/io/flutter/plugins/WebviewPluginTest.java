/*
 * Exercises the webview channel end to end. canLaunch accepts an https url and rejects a custom
 * scheme, and launch starts InKeH5Activity with the url. The test then builds that activity from
 * the started intent to reach the shadow of its WebView. Messages posted to the LXFlutter
 * JavaScript interface from another thread are expected to reach Dart as javascriptChannelMessage
 * calls, but no longer once the page has moved to another host. evaluateJavascript and
 * closeWebView are checked last.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talrivan.cupid.webview.InKeH5Activity;
import com.talrivan.cupid.webview.YimiJSInterface;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class WebviewPluginTest {

    @Test
    public void launchOpensThePageAndPageMessagesReachDart() throws Exception {
        DartExecutor dart = Dart.start();
        assertEquals(true, Dart.call(WebviewPlugin.NAME, "canLaunch", Collections.singletonMap("url", "https://page.test")).value);
        assertEquals(false, Dart.call(WebviewPlugin.NAME, "canLaunch", Collections.singletonMap("url", "cupid://x")).value);

        // Without the optional flags, launch still opens the page.
        assertEquals(true, Dart.call(WebviewPlugin.NAME, "launch", Collections.singletonMap("url", "https://page.test/a")).value);
        // Robolectric records started intents instead of launching them, so the activity is built
        // by hand from the recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InKeH5Activity.class.getName(), started.getComponent().getClassName());
        InKeH5Activity page = Robolectric.buildActivity(InKeH5Activity.class, started).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals("https://page.test/a", web.getLastLoadedUrl());

        // The page posts from the JS bridge thread; Dart gets it on the main thread.
        YimiJSInterface bridge = (YimiJSInterface) web.getJavascriptInterface("LXFlutter");
        // join makes sure postMessage has returned before Dart.idle runs whatever it posted to the
        // main looper.
        Thread jsThread = new Thread(() -> bridge.postMessage("hello"));
        jsThread.start();
        jsThread.join();
        Dart.idle();
        List<MethodCall> sent = dart.sentToDart(WebviewPlugin.NAME);
        // The last call sent to Dart on the channel is taken to be the one for this message.
        MethodCall last = sent.get(sent.size() - 1);
        assertEquals("javascriptChannelMessage", last.method);
        assertEquals("hello", ((Map<?, ?>) last.arguments).get("message"));
        // A page of another site that a link leads to gets no answer from the bridge.
        web.getWebViewClient().onPageStarted(page.webView, "https://other.test/x", null);
        bridge.postMessage("from other");
        Dart.idle();
        // This compares against the count taken before the second message, so any call sent for it
        // would fail the assertion.
        assertEquals(sent.size(), dart.sentToDart(WebviewPlugin.NAME).size());

        // "success null" means the call replied with a null value; the script is then expected to
        // have been passed to the WebView.
        assertEquals("success null", Dart.call(WebviewPlugin.NAME, "evaluateJavascript", Collections.singletonMap("jscode", "window.x=1")).toString());
        assertEquals("window.x=1", web.getLastEvaluatedJavascript());

        // closeWebView is expected to reply with an empty string and to finish the page activity.
        assertEquals("", Dart.call(WebviewPlugin.NAME, "closeWebView", null).value);
        assertTrue(page.isFinishing());
    }
}
