package try_.long_.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.quavatro.cyvozo.base.utils.GlobalContext;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationPluginTest {

    private DartExecutor dart;

    @Test
    public void systemFixNeedsPermissionAndBecomesTheLastLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalContext.setAppContext(app);
        FlutterEngine engine = new FlutterEngine(app, null, false, false);
        engine.getPlugins().add(new LocationPlugin());
        dart = engine.getDartExecutor();
        Map<String, Object> init = new HashMap<>();
        init.put("apiKey", "k");
        init.put("timeoutLimit", 10);
        assertEquals(true, call("init", init));
        assertEquals("system", call("currentThirdPartLocationService", null));

        assertEquals("-20200", call("updateSystemLocation", null));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Object[] reply = new Object[1];
        dart.invokeFromDart("inke_location", "updateSystemLocation", null, result(reply));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        for (long end = SystemClock.uptimeMillis() + 5000; reply[0] == null && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("31.25", ((Map<?, ?>) reply[0]).get("latitude"));

        Map<?, ?> last = (Map<?, ?>) call("location", null);
        assertEquals("31.25", last.get("latitude"));
        assertEquals("121.5", last.get("longitude"));
        assertEquals("system", last.get("locationSource"));
    }

    private Object call(String method, Object args) {
        Object[] reply = new Object[1];
        dart.invokeFromDart("inke_location", method, args, result(reply));
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    private static MethodChannel.Result result(Object[] reply) {
        return new MethodChannel.Result() {
            public void success(Object r) { reply[0] = r; }
            public void error(String c, String m, Object d) { reply[0] = c; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        };
    }
}
