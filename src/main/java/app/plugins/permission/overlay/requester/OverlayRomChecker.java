/*
 * Identifies the device's system build from Build.MANUFACTURER, and for one check Build.DISPLAY,
 * and holds the two helpers that the requester classes share: reading the overlay app op and
 * starting a permission page with a fallback.
 */
package app.plugins.permission.overlay.requester;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Tells which vendor ROM the device runs, each with its own float-window permission page.
 */
public class OverlayRomChecker {
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    /** MIUI. */
    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Flyme. */
    public static boolean isFlyme() {
        // Either the manufacturer or a display string containing the checked word in any case
        // matches.
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /** EMUI. */
    public static boolean isEmui() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** 360 OS. */
    public static boolean isQiku() {
        // The second test is an exact match, so only the literal "360" counts there.
        return "qiku".equalsIgnoreCase(Build.MANUFACTURER) || "360".equals(Build.MANUFACTURER);
    }

    /** ColorOS. */
    public static boolean isColorOs() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The system-alert-window app op; granted below API 19, where there is none. */
    static boolean isOpAllowed(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Looked up by reflection, so any failure to find, invoke or cast the method reads as
            // not granted.
            Method checkOp = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
            // Only MODE_ALLOWED counts; ignored, errored or default modes all return false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the vendor page; where it does not exist, the app's details page. */
    static void open(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(details, requestCode);
        }
    }
}
