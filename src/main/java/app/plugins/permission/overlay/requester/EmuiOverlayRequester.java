/*
 * Opens the system add-view monitor page for the overlay permission, falling back to the app
 * details page if it cannot start; isGranted checks the overlay app op.
 */
package app.plugins.permission.overlay.requester;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Float-window permission on EMUI.
 */
public class EmuiOverlayRequester {

    public static void requestPermission(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        OverlayRomChecker.open(activity, intent, requestCode);
    }

    public static boolean isGranted(Activity activity) {
        return OverlayRomChecker.isOpAllowed(activity);
    }
}
