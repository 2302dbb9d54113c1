/*
 * Starting the harness registers the map location plugin, after which the map SDK's options must
 * hold the key from the test manifest.
 */
package app.location.txmap;

import static org.junit.Assert.assertEquals;

import com.tencent.map.geolocation.TencentLocationManagerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class LocationTxmapPluginTest {

    @Test
    public void startHandsTheManifestKeyToTencentOptions() {
        Dart.start();
        assertEquals("txmap-key-placeholder", TencentLocationManagerOptions.getKey());
    }
}
