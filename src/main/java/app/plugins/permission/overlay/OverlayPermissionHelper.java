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

import app.plugins.permission.overlay.requester.OverlayApiChecker;
import app.plugins.permission.overlay.requester.OverlayBasicRequester;
import app.plugins.permission.overlay.requester.OverlayCompatRequester;
import app.plugins.permission.overlay.requester.OverlayLegacyRequester;
import app.plugins.permission.overlay.requester.OverlayPermissionChecker;
import app.plugins.permission.overlay.requester.OverlaySettingsRequester;

public class OverlayPermissionHelper {

    /**
     * Below API 23 the first matching checker wins, so the order of these tests decides the
     * requester used. If none matches, nothing is requested. From 23 on, the request always goes
     * through requestOverlayPermissionAuto.
     */
    public static void requestOverlayPermission(Activity activity)
    {
        if (Build.VERSION.SDK_INT < 23) {
            if (OverlayApiChecker.isFlagApi()) {
                requestOverlayPermissionByIntent(activity);
            } else if (OverlayApiChecker.isLegacyApi()) {
                requestOverlayPermissionFallback(activity);
            } else if (OverlayApiChecker.isCompatApi()) {
                requestOverlayPermissionLegacy(activity);
            } else if (OverlayApiChecker.isSettingsApi()) {
                openOverlaySettingsNewer(activity);
            } else if (OverlayApiChecker.isAlternativeApi()) {
                requestOverlayPermissionRecent(activity);
            }
        } else {
            requestOverlayPermissionAuto(activity);
        }
    }

    public static void requestOverlayPermissionAuto(Activity activity) {
        // The legacy check takes priority even on API 23 and later.
        if (OverlayApiChecker.isLegacyApi()) {
            requestOverlayPermissionFallback(activity);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                try {
                    openManageOverlaySettings(activity);
                }catch (Exception ex){
                    // Failures here are caught and not rethrown, so the caller gets no signal that
                    // the settings page did not open.
                    Log.getStackTraceString(ex);
                }
            }
        }
    }

    public static void requestOverlayPermissionByIntent(Activity activity) {
        // Every request path uses the same request code, 9527, so a result handler can match any
        // of them.
        OverlayPermissionChecker.requestPermission(activity, 9527);
    }

    public  static void requestOverlayPermissionLegacy(Activity activity) {
        int requestCode = 9527;
        OverlayBasicRequester.requestPermission(activity, requestCode);
    }

    public static void requestOverlayPermissionRecent(Activity activity) {
        int requestCode = 9527;
        OverlayCompatRequester.requestPermission(activity, requestCode);
    }

    public static void requestOverlayPermissionFallback(Activity activity) {
        int requestCode = 9527;
        OverlayLegacyRequester.requestPermission(activity, requestCode);
    }

    public static void openOverlaySettingsNewer(Activity activity) {
        int requestCode = 9527;
        OverlaySettingsRequester.requestPermission(activity, requestCode);
    }

    public static boolean hasOverlayPermission(Activity activity) {
        return OverlayBasicRequester.isGranted(activity);
    }

    /**
     * Reads the settings action by reflection. A missing field throws NoSuchFieldException. An
     * empty action starts nothing.
     */
    public static void openManageOverlaySettings(Activity activity) throws IllegalAccessException, NoSuchFieldException {
        // 通过反射读取悬浮窗权限设置页的Action
        Class settingClass = Settings.class;
        Field field = settingClass.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Object object = field.get(null);
        String action = (String) object;
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            // "package:<name>" opens the settings page for this app.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 9527);
        }
    }

    /**
     * Checks the same API variants in the same order as requestOverlayPermission, so each check
     * pairs with the request that was made.
     */
    public static boolean checkOverlayPermissionForApi(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (OverlayApiChecker.isFlagApi()) {
                return checkPermissionViaFlag(activity);
            } else if (OverlayApiChecker.isLegacyApi()) {
                return checkOverlayPermissionByAppOps(activity);
            } else if (OverlayApiChecker.isCompatApi()) {
                return hasOverlayPermission(activity);
            } else if (OverlayApiChecker.isSettingsApi()) {
                return checkPermissionSecondary(activity);
            } else if (OverlayApiChecker.isAlternativeApi()) {
                return checkPermissionAlternative(activity);
            }
        }
        // Below M, if no checker matches, this returns true: the legacy test is false and the SDK
        // guard is skipped.
        return canDrawOverlays(activity);
    }

    public static boolean canDrawOverlays(Activity activity) {
        if (OverlayApiChecker.isLegacyApi()) {
            return checkOverlayPermissionByAppOps(activity);
        }
        // Defaults to granted. It stays true below M, and also when the reflective call throws.
        Boolean res = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                // 通过反射调用Settings.canDrawOverlays
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                res = (Boolean) canDrawOverlays.invoke(null, activity);
            }catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
        return res;
    }

    public static boolean isOverlayAllowed(Activity activity) {
        return checkOverlayPermissionForApi(activity);
    }

    public static boolean checkOverlayPermissionByAppOps(Activity activity) {
        return OverlayLegacyRequester.isGranted(activity);
    }

    public static boolean checkPermissionSecondary(Activity activity) {
        return OverlaySettingsRequester.isGranted(activity);
    }

    public static boolean checkPermissionAlternative(Activity activity) {
        return OverlayCompatRequester.isGranted(activity);
    }

    public static boolean checkPermissionViaFlag(Activity activity) {
        return OverlayPermissionChecker.isPermitted(activity);
    }
}
