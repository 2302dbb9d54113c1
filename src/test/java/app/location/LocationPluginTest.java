/*
 * Exercises the location plugin over its method channel through the Dart test harness, which
 * starts the engine, sends calls and hands back replies that may be answered later. The tests
 * cover a system location fix that needs permission and then becomes the last location, several
 * waiting permission requests sharing one prompt, and prompts reaching a later or rotated
 * activity. Permission results are delivered by hand with request code 5371, the code the plugin's
 * prompt is checked to use.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.talrivan.cupid.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.Map;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {

    private static final String CHANNEL = "inke_location";

    @Test
    public void systemFixNeedsPermissionAndBecomesTheLastLocation() {
        Application app = RuntimeEnvironment.getApplication();
        Dart.start();
        // Init with an api key and a timeout limit answers true, and the provider reported
        // afterwards is the system one.
        assertEquals("success true", Dart.call(CHANNEL, "init", Map.of("apiKey", "k", "timeoutLimit", 10)).toString());
        assertEquals("success system", Dart.call(CHANNEL, "currentThirdPartLocationService", null).toString());
        // With no location permission granted, the system update fails at once with error code
        // -20200 instead of waiting for a fix.
        assertEquals("-20200", Dart.call(CHANNEL, "updateSystemLocation", null).errorCode);
        // Asking for the location service answers null and opens the system location settings
        // screen, checked through the next started activity.
        assertEquals("success null", Dart.call(CHANNEL, "requestLocationService", null).toString());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Granting fine location and enabling the network provider lets the next update wait for a
        // fix; its reply stays open until simulateLocation delivers one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Dart.Reply fixReply = Dart.call(CHANNEL, "updateSystemLocation", null);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Coordinates come back as strings, so 31.25 is compared as text.
        assertTrue(fixReply.await(5000));
        assertEquals("31.25", ((Map<?, ?>) fixReply.value).get("latitude"));

        // The location call returns the stored fix without a new request and tags it with the
        // system source.
        Map<?, ?> last = (Map<?, ?>) Dart.call(CHANNEL, "location", null).value;
        assertEquals("31.25", last.get("latitude"));
        assertEquals("121.5", last.get("longitude"));
        assertEquals("system", last.get("locationSource"));
    }

    @Test
    public void waitingPermissionRequestsShareOnePromptAndTheRealAnswer() {
        Dart.start();
        MainActivity activity = Dart.activity();
        // Two different method names both wait on the same prompt, and the first is not answered
        // before the result arrives.
        Dart.Reply first = Dart.call(CHANNEL, "requestLocationPermission", null);
        Dart.Reply second = Dart.call(CHANNEL, "requestLocationAuthorization", null);
        assertFalse(first.replied);
        // The last requested permission gives the prompt's request code and permission names,
        // which the result is replayed with.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5371, request.requestCode);

        // The result array reports a grant, but the test never granted the permission to the app,
        // and both waiting calls are answered false.
        activity.onRequestPermissionsResult(5371, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("success false", first.toString());
        assertEquals("success false", second.toString());
    }

    @Test
    public void aPromptOnTheNextActivityIsAnswered() {
        Dart.start();
        // A first activity is built and its prompt answered with a denial, then it is taken
        // through pause, stop and destroy.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Dart.Reply earlier = Dart.call(CHANNEL, "requestLocationPermission", null);
        first.get().onRequestPermissionsResult(5371, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(earlier.replied);
        first.pause().stop().destroy();

        // Dart.activity gives a fresh main activity; the new request's prompt must show on it
        // rather than on the destroyed one, and its denial answers the call.
        MainActivity next = Dart.activity();
        Dart.Reply reply = Dart.call(CHANNEL, "requestLocationPermission", null);
        ShadowActivity.PermissionsRequest request = shadowOf(next).getLastRequestedPermission();
        next.onRequestPermissionsResult(5371, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("success false", reply.toString());
    }

    @Test
    public void afterARotationThePromptGoesToTheNewActivity() {
        Dart.start();
        Dart.activity();
        // A plugin of its own, so the test plays the rotation's callbacks as Flutter makes them.
        Dart.engine().getPlugins().remove(LocationPlugin.class);
        // The harness's registered plugin is swapped for one the test holds, so the test can call
        // the detach and reattach callbacks itself.
        LocationPlugin plugin = new LocationPlugin();
        Dart.engine().getPlugins().add(plugin);
        plugin.onDetachedFromActivityForConfigChanges();
        // A plain activity stands in for the one recreated after rotation; its binding is the path
        // the permission result is delivered through.
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPluginBinding binding = new ActivityPluginBinding(rotated, null);
        plugin.onReattachedToActivityForConfigChanges(binding);

        Dart.Reply reply = Dart.call(CHANNEL, "requestLocationPermission", null);
        // The prompt is read from the rotated activity, showing the plugin moved to the new
        // binding.
        ShadowActivity.PermissionsRequest request = shadowOf(rotated).getLastRequestedPermission();
        binding.onRequestPermissionsResult(5371, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("success false", reply.toString());
    }
}
