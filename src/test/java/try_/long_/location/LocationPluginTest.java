package try_.long_.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.talrivan.cupid.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {

    private static final String CHANNEL = "inke_location";

    @Test
    public void systemFixNeedsPermissionAndBecomesTheLastLocation() {
        Application app = RuntimeEnvironment.getApplication();
        Dart.start();
        assertEquals("success true", Dart.call(CHANNEL, "init", Map.of("apiKey", "k", "timeoutLimit", 10)).toString());
        assertEquals("success system", Dart.call(CHANNEL, "currentThirdPartLocationService", null).toString());
        assertEquals("-20200", Dart.call(CHANNEL, "updateSystemLocation", null).errorCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Dart.Reply fixReply = Dart.call(CHANNEL, "updateSystemLocation", null);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        assertTrue(fixReply.await(5000));
        assertEquals("31.25", ((Map<?, ?>) fixReply.value).get("latitude"));

        Map<?, ?> last = (Map<?, ?>) Dart.call(CHANNEL, "location", null).value;
        assertEquals("31.25", last.get("latitude"));
        assertEquals("121.5", last.get("longitude"));
        assertEquals("system", last.get("locationSource"));
    }

    @Test
    public void waitingPermissionRequestsShareOnePromptAndTheRealAnswer() {
        Dart.start();
        MainActivity activity = Dart.activity();
        Dart.Reply first = Dart.call(CHANNEL, "requestLocationPermission", null);
        Dart.Reply second = Dart.call(CHANNEL, "requestLocationAuthorization", null);
        assertFalse(first.replied);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5371, request.requestCode);

        activity.onRequestPermissionsResult(5371, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("success false", first.toString());
        assertEquals("success false", second.toString());
    }
}
