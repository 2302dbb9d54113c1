/*
 * Checks that initWithCallback on the tongdun method channel replies true once an activity is
 * attached and then emits one event, an empty string, on the event channel. After Dart cancels and
 * listens again, the new listener holds the same value straight away.
 */
package com.talrivan.tongdun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class TongDunPluginTest {

    @Test
    public void initWithCallbackRepliesTrueAndStreamsTheBlackBox() {
        Dart.start();
        Dart.activity();
        Dart.Events events = Dart.listen("tongdun_plugin/event", null);
        assertEquals("success true", Dart.call("tongdun_plugin/method", "initWithCallback", Map.of("isRelease", true)).toString());
        assertTrue(events.await(1, 5000));
        assertEquals(List.of(""), events.events);
        Dart.engine().getDartExecutor().cancelFromDart("tongdun_plugin/event", null);
        // Checked without waiting, so a fresh listen after cancel must be handed the value
        // synchronously.
        assertEquals(List.of(""), Dart.listen("tongdun_plugin/event", null).events);
    }
}
