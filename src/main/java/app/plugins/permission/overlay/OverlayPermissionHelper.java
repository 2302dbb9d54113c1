/*
 * Asks for and checks permission to draw over other apps. Below API 23 a request is routed by
 * OverlayRomChecker to one ROM-specific requester, tested in a fixed order: Miui, Flyme, Emui,
 * Qiku, then ColorOs. From API 23 a Flyme device still uses its own requester, and any other
 * device opens the system overlay settings page, whose action string is read by reflection. The
 * checks follow the same split, and each one delegates to that requester's isGranted or to a
 * reflective call of Settings.canDrawOverlays. Every request in this class uses request code 9527,
 * so the activity result can be matched to it.
 */
package app.plugins.permission.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.plugins.permission.overlay.requester.OverlayRomChecker;
import app.plugins.permission.overlay.requester.ColorOsOverlayRequester;
import app.plugins.permission.overlay.requester.EmuiOverlayRequester;
import app.plugins.permission.overlay.requester.FlymeOverlayRequester;
import app.plugins.permission.overlay.requester.MiuiOverlayRequester;
import app.plugins.permission.overlay.requester.QikuOverlayRequester;

public class OverlayPermissionHelper {

    public static void requestOverlayPermission(Activity activity)
    {
        // Below API 23, a device that matches none of the five ROMs gets no request at all, and
        // the method returns without launching anything.
        if (Build.VERSION.SDK_INT < 23) {
            if (OverlayRomChecker.isMiui()) {
                requestMiuiPermission(activity);
            } else if (OverlayRomChecker.isFlyme()) {
                requestFlymePermission(activity);
            } else if (OverlayRomChecker.isEmui()) {
                requestEmuiPermission(activity);
            } else if (OverlayRomChecker.isQiku()) {
                requestQikuPermission(activity);
            } else if (OverlayRomChecker.isColorOs()) {
                requestColorOsPermission(activity);
            }
        } else {
            requestOverlayPermissionAuto(activity);
        }
    }

    public static void requestOverlayPermissionAuto(Activity activity) {
        // The Flyme check takes priority even on API 23 and later.
        if (OverlayRomChecker.isFlyme()) {
            requestFlymePermission(activity);
        } else {
            // This method is public, so it can be called directly below M; on such a device,
            // unless it is Flyme, it does nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                try {
                    // Any exception from the reflective lookup or from launching the settings
                    // screen is caught here, so a failed request still returns normally and shows
                    // no screen.
                    openManageOverlaySettings(activity);
                }catch (Exception ex){
                    Log.getStackTraceString(ex);
                }
            }
        }
    }

    public static void requestMiuiPermission(Activity activity) {
        // 9527 is the request code shared by every request in this class, and the result comes
        // back to the activity's onActivityResult under it.
        MiuiOverlayRequester.requestPermission(activity, 9527);
    }

    public  static void requestEmuiPermission(Activity activity) {
        int requestCode = 9527;
        EmuiOverlayRequester.requestPermission(activity, requestCode);
    }

    public static void requestColorOsPermission(Activity activity) {
        int requestCode = 9527;
        ColorOsOverlayRequester.requestPermission(activity, requestCode);
    }

    public static void requestFlymePermission(Activity activity) {
        int requestCode = 9527;
        FlymeOverlayRequester.requestPermission(activity, requestCode);
    }

    public static void requestQikuPermission(Activity activity) {
        int requestCode = 9527;
        QikuOverlayRequester.requestPermission(activity, requestCode);
    }

    public static boolean checkEmuiPermission(Activity activity) {
        return EmuiOverlayRequester.isGranted(activity);
    }

    /**
     * The checked reflection exceptions propagate to the caller, and requestOverlayPermissionAuto
     * wraps this call in a catch.
     */
    public static void openManageOverlaySettings(Activity activity) throws IllegalAccessException, NoSuchFieldException {
        // 通过反射读取悬浮窗权限设置页的Action
        Class settingClass = Settings.class;
        Field field = settingClass.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        // The field is static, so it is read with a null receiver.
        Object object = field.get(null);
        String action = (String) object;
        // If the action resolves to null or an empty string, no intent is started and the method
        // returns quietly.
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            // The package URI points the settings screen at this app's own entry rather than at
            // the full list of apps.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 9527);
        }
    }

    /**
     * From API 23 the ROM-specific checks are skipped entirely and the answer comes from
     * canDrawOverlays.
     */
    public static boolean checkOverlayPermissionForApi(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (OverlayRomChecker.isMiui()) {
                return checkMiuiPermission(activity);
            } else if (OverlayRomChecker.isFlyme()) {
                return checkFlymePermission(activity);
            } else if (OverlayRomChecker.isEmui()) {
                return checkEmuiPermission(activity);
            } else if (OverlayRomChecker.isQiku()) {
                return checkQikuPermission(activity);
            } else if (OverlayRomChecker.isColorOs()) {
                return checkColorOsPermission(activity);
            }
        }
        // Below M, if no checker matches, this returns true: the Flyme test is false and the SDK
        // guard is skipped.
        return canDrawOverlays(activity);
    }

    public static boolean canDrawOverlays(Activity activity) {
        if (OverlayRomChecker.isFlyme()) {
            return checkFlymePermission(activity);
        }
        // The default is true, so when the reflective call throws, the caught exception leaves the
        // result as true.
        Boolean res = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                // 通过反射调用Settings.canDrawOverlays
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                // The static method is invoked with a null receiver and the Activity as its
                // Context argument.
                res = (Boolean) canDrawOverlays.invoke(null, activity);
            }catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
        return res;
    }

    /**
     * A plain alias that gives the same result as checkOverlayPermissionForApi.
     */
    public static boolean isOverlayAllowed(Activity activity) {
        return checkOverlayPermissionForApi(activity);
    }

    public static boolean checkFlymePermission(Activity activity) {
        return FlymeOverlayRequester.isGranted(activity);
    }

    public static boolean checkQikuPermission(Activity activity) {
        return QikuOverlayRequester.isGranted(activity);
    }

    public static boolean checkColorOsPermission(Activity activity) {
        return ColorOsOverlayRequester.isGranted(activity);
    }

    public static boolean checkMiuiPermission(Activity activity) {
        return MiuiOverlayRequester.isGranted(activity);
    }
}
