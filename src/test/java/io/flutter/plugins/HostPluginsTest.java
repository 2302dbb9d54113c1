/*
 * Exercises several host-side plugins over their channels: lifecycle events that follow
 * MainActivity, trace events and start-up timings, account values, the market-channel refusal, and
 * the screen-capture guard on the bound activity. Each test starts a fresh engine with Dart.start
 * and attaches MainActivity where a plugin needs one. Static switches changed by a test are
 * restored in finally blocks.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.talrivan.cupid.CupidConfig;
import com.talrivan.cupid.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.startup.TraceEvents;
import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class HostPluginsTest {

    @Test
    public void lifecycleEventsFollowTheActivity() {
        Dart.start();
        Dart.Events events = Dart.listen("host_lifecycle/event", null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.destroy();
        // One activity's setup and destroy yield two attached events followed by one detached
        // event.
        assertEquals(Arrays.asList("attached", "attached", "detached"), events.events);
    }

    @Test
    public void traceAnswersTheFinishedEvents() {
        Dart.start();
        Dart.activity();
        // dumpTraceEvent returns the finished spans as maps with a label; the last one is
        // MainActivity's onCreate.
        Dart.Reply dump = Dart.call("com.talrivan.cupid/trace_plugin", "dumpTraceEvent", null);
        List<Map<String, Object>> events = (List<Map<String, Object>>) dump.value;
        assertEquals("MainActivity:onCreate", events.get(events.size() - 1).get("label"));
        // Dumping drains the list, so a second dump right after comes back empty.
        assertTrue(((List<?>) Dart.call("com.talrivan.cupid/trace_plugin", "dumpTraceEvent", null).value).isEmpty());
        assertTrue(Dart.call("com.talrivan.cupid/trace_plugin", "dumpPlatformDuration", null).value instanceof Long);
        // After another activity start, dumpHotStartStatus answers true.
        Dart.activity();
        assertEquals(true, Dart.call("com.talrivan.cupid/trace_plugin", "dumpHotStartStatus", null).value);
        assertTrue(Dart.call("com.talrivan.cupid/trace_plugin", "nope", null).notImplemented);

        // Only spans run while the switch is on are recorded.
        Dart.call("com.talrivan.cupid/trace_plugin", "dumpTraceEvent", null);
        // The switch is static and shared, so it is saved here and restored in finally.
        boolean enabled = TraceEvents.TraceSwitch.enabled;
        try {
            TraceEvents.TraceSwitch.enabled = false;
            TraceEvents.startEvent("off");
            TraceEvents.endEvent();
            TraceEvents.TraceSwitch.enabled = true;
            TraceEvents.startEvent("on");
            TraceEvents.endEvent();
        } finally {
            TraceEvents.TraceSwitch.enabled = enabled;
        }
        events = (List<Map<String, Object>>) Dart.call("com.talrivan.cupid/trace_plugin", "dumpTraceEvent", null).value;
        assertEquals(1, events.size());
        assertEquals("on", events.get(0).get("label"));
    }

    @Test
    public void accountValuesReachTheirReaders() {
        Dart.start();
        // setUid stores the uid; clearing the in-memory sUid then shows that getUid can still read
        // it back through the context.
        Dart.call("com.talrivan.cupid/account", "setUid", Collections.singletonMap("uid", "4242"));
        UserInfoPlugin.sUid = "";
        assertEquals("4242", UserInfoPlugin.getUid(RuntimeEnvironment.getApplication()));

        // With globalUseTestEnv on, isTestEnv false from Dart still succeeds, and init afterwards
        // reports false.
        CupidConfig.globalUseTestEnv = true;
        try {
            assertTrue(Dart.call("com.talrivan.cupid/account", "isTestEnv",
                    Collections.singletonMap("isTestEnv", false)).success);
            CupidConfig.init(RuntimeEnvironment.getApplication());
            assertFalse(CupidConfig.isTestEnv());
        } finally {
            CupidConfig.globalUseTestEnv = false;
        }
        // A missing flag is caught and still answered.
        assertTrue(Dart.call("com.talrivan.cupid/account", "isTestEnv", Collections.emptyMap()).success);

        String channel = "com.talrivan.cupid/account";
        // True only when every character is Chinese; a mixed string and the empty string both give
        // false.
        assertEquals(true, Dart.call(channel, "checkIsChineseCharacter", Collections.singletonMap("content", "甜爱")).value);
        assertEquals(false, Dart.call(channel, "checkIsChineseCharacter", Collections.singletonMap("content", "甜a")).value);
        assertEquals(false, Dart.call(channel, "checkIsChineseCharacter", Collections.singletonMap("content", "")).value);
    }

    @Test
    public void huaweiMarketIsRefusedOffEmui() {
        Dart.start();
        // When the device is not on the vendor's system, getMarketTrackId replies with error code
        // -1, and other methods get no reply at all.
        Dart.Reply reply = Dart.call("com.talrivan.cupid/huawei_market_channel", "getMarketTrackId", null);
        assertEquals("-1", reply.errorCode);
        assertFalse(Dart.call("com.talrivan.cupid/huawei_market_channel", "other", null).replied);
    }

    @Test
    public void deviceGuardsTheBoundActivity() {
        Dart.start();
        // Even before any activity is bound, the guard call answers true.
        assertEquals(true, Dart.call("com.talrivan.cupid/device", "guardCaptureScreen", null).value);
        MainActivity main = Dart.activity();
        // FLAG_SECURE keeps the window out of screenshots and screen recordings; the guard sets it
        // and the unguard clears it.
        int flags = WindowManager.LayoutParams.FLAG_SECURE;

        assertEquals(true, Dart.call("com.talrivan.cupid/device", "guardCaptureScreen", null).value);
        assertEquals(flags, main.getWindow().getAttributes().flags & flags);
        assertEquals(true, Dart.call("com.talrivan.cupid/device", "unGuardCaptureScreen", null).value);
        assertEquals(0, main.getWindow().getAttributes().flags & flags);
        assertTrue(Dart.call("com.talrivan.cupid/device", "other", null).notImplemented);
    }
}
