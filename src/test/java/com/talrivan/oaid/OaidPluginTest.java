/*
 * A Robolectric test covers the OAID plugin. fetchDeviceIds answers at once with a status code.
 * The device ids reach Dart on the oaid_event stream when the SDK calls onSupport from its own
 * thread. A later fetch answers with a different code and sends the cached ids again. If Dart
 * cancels the stream before the main thread handles a pending answer, that answer is dropped.
 */
package com.talrivan.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bun.miitmdid.interfaces.IdSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class OaidPluginTest {

    @Test
    public void fetchDeviceIdsRepliesTheSdkCodeThenStreamsAndCachesTheIds() throws Exception {
        Dart.start();
        Dart.Events events = Dart.listen("com.talrivan/oaid_event", null);
        // Before any ids arrive, the reply carries the first status code.
        assertEquals("success 1008616", fetch());

        // The SDK answers on its own thread.
        IdSupplier supplier = new IdSupplier() {
            public String getOAID() {
                return "oaid-1";
            }

            public String getVAID() {
                return null;
            }

            public String getAAID() {
                return "aaid-1";
            }
        };
        Thread sdk = new Thread(() -> LXIdentifierImpl.getInstance().onSupport(supplier));
        sdk.start();
        sdk.join();
        // A null VAID from the SDK is sent to Dart as an empty string.
        Map<String, String> ids = Map.of("oaid", "oaid-1", "vaid", "", "aaid", "aaid-1");
        assertTrue(events.await(1, 5000));
        assertEquals("success 10086", fetch());
        // Two identical events: one from onSupport and one from the second fetch resending the
        // cached ids.
        assertEquals(List.of(ids, ids), events.events);

        // Dart cancels while the SDK's next answer waits for the main thread: it is dropped.
        Thread again = new Thread(() -> LXIdentifierImpl.getInstance().onSupport(supplier));
        again.start();
        again.join();
        Dart.engine().getDartExecutor().cancelFromDart("com.talrivan/oaid_event", null);
        // Idling runs the answer queued on the main thread after the cancel; the count staying at
        // two shows it was dropped.
        Dart.idle();
        assertEquals(2, events.events.size());
    }

    private static String fetch() {
        return Dart.call("com.talrivan/oaid_plugin", "fetchDeviceIds", null).toString();
    }
}
