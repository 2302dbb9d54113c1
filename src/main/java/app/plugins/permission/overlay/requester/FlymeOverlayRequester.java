/*
 * Opens the security center's per-app permission page with this package name as an extra so it
 * shows this app, falling back to the app details page; isGranted checks the overlay app op.
 */
package app.plugins.permission.overlay.requester;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Float-window permission on Flyme.
 */
public class FlymeOverlayRequester {

    public static void requestPermission(Activity activity, int requestCode) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity"));
        intent.putExtra("packageName", activity.getPackageName());
        OverlayRomChecker.open(activity, intent, requestCode);
    }

    public static boolean isGranted(Activity activity) {
        return OverlayRomChecker.isOpAllowed(activity);
    }
}
