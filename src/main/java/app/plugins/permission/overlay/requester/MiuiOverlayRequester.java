/*
 * Opens the permission editor with this package name under extra_pkgname, so it edits this app's
 * permissions, falling back to the app details page if it cannot start; isGranted checks the
 * overlay app op.
 */
package app.plugins.permission.overlay.requester;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Float-window permission on MIUI.
 */
public class MiuiOverlayRequester {

    public static void requestPermission(Activity activity, int requestCode) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"));
        intent.putExtra("extra_pkgname", activity.getPackageName());
        OverlayRomChecker.open(activity, intent, requestCode);
    }

    public static boolean isGranted(Activity activity) {
        return OverlayRomChecker.isOpAllowed(activity);
    }
}
