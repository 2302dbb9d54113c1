package app.location.txmap;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.map.geolocation.TencentLocationManagerOptions;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationTxmapPluginTest {

    @Test
    public void attachHandsManifestKeyToTencentOptions() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false, false);
        engine.getPlugins().add(new LocationTxmapPlugin());
        assertEquals("txmap-key-placeholder", TencentLocationManagerOptions.getKey());
    }
}
