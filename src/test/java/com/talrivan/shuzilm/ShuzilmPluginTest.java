/*
 * Checks in a Robolectric run that the shuzilm plugin answers getOaid with an empty string at
 * first, then streams the identifier as a JSON string on its event channel, with the event
 * delivered on the main looper. An ID provider and a manager are set up before the engine starts.
 * After the event has arrived, getOaid returns the identifier itself and getStatus reports a
 * finished request.
 */
package com.talrivan.shuzilm;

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

import oaid.source.OaidManagerTest;
import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class ShuzilmPluginTest {

    @Test
    public void getOaidAnswersEmptyThenStreamsTheIdOnTheMainThread() {
        OaidManagerTest.IdProvider.install("com.vivo.vms.IdProvider", "vivo-oaid");
        OaidManagerTest.managerFor("vivo");
        Dart.start();
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        Dart.engine().getDartExecutor().listenFromDart("com.talrivan.cupid/shuzilmEvent", null, new EventChannel.EventSink() {
            public void success(Object event) {
                // Records a marker string instead of the event when the sink is called off the
                // main looper, so the equality check below fails if delivery happens on the wrong
                // thread.
                events.add(Looper.getMainLooper().isCurrentThread() ? event : "off the main thread");
            }

            public void error(String code, String message, Object details) {
                events.add(code);
            }
        });
        assertEquals("success ", call("getStatus"));
        assertEquals("success null", call("init"));
        assertEquals("success ", call("getSmid"));
        assertEquals("success ", call("getOaid"));
        // The identifier arrives asynchronously after getOaid, so this waits up to 5000 ms for the
        // first event.
        assertTrue(Dart.await(() -> !events.isEmpty(), 5000));
        assertEquals(List.of("{\"oaid\": \"vivo-oaid\"}"), events);
        assertEquals("success vivo-oaid", call("getOaid"));
        assertEquals("success done_request_oaid", call("getStatus"));
    }

    /**
     * Returns a reply's string form, for example "success null" for a null result, so the checks
     * compare the status and the value in one string.
     */
    private static String call(String method) {
        return Dart.call("com.talrivan.cupid/shuzilm", method, null).toString();
    }
}
