/*
 * Opens the overlay settings activity of the settings app, falling back to the app details page
 * when it cannot start; isGranted checks the overlay app op.
 */
package app.plugins.permission.overlay.requester;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Float-window permission on 360 OS.
 */
public class QikuOverlayRequester {

    public static void requestPermission(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$OverlaySettingsActivity"));
        OverlayRomChecker.open(activity, intent, requestCode);
    }

    public static boolean isGranted(Activity activity) {
        return OverlayRomChecker.isOpAllowed(activity);
    }
}
