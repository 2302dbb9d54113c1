package try_.catch_.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import oaid.source.OaidManagerTest;
import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class OaidPluginTest {

    @Test
    public void fetchDeviceIdsRepliesAndStreamsTheIds() {
        OaidManagerTest.IdProvider.install("com.vivo.vms.IdProvider", "vivo-oaid");
        OaidManagerTest.managerFor("vivo");
        Dart.start();
        Dart.Events events = Dart.listen("com.talrivan/oaid_event", null);
        assertEquals("success 1008614", Dart.call("com.talrivan/oaid_plugin", "fetchDeviceIds", null).toString());
        assertTrue(events.await(1, 5000));
        assertEquals(List.of(Map.of("oaid", "vivo-oaid", "vaid", "", "aaid", "")), events.events);
    }
}
