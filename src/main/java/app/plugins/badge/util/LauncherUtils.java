package app.plugins.badge.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Looks up this app's own launcher activity.
 */
public final class LauncherUtils {

    private LauncherUtils() {
    }

    /** The class name of this app's MAIN/LAUNCHER activity, or null when it has none. */
    public static String getLauncherClassName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            return info.activityInfo.name;
        }
        return null;
    }
}
