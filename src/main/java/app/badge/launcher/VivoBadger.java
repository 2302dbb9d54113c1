/*
 * Sets the icon badge count by broadcasting the package, the launcher activity class and the count
 * to the launcher; the listed launcher packages are the ones it targets.
 */
package app.badge.launcher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import app.plugins.badge.util.LauncherUtils;

/**
 * Vivo 角标: a broadcast to the launcher.
 */
public class VivoBadger implements Badger {

    @Override
    public boolean setBadgeCount(Context context, int count) {
        String launcherClassName = LauncherUtils.getLauncherClassName(context);
        if (TextUtils.isEmpty(launcherClassName)) return false;
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcherClassName);
        intent.putExtra("notificationNum", count);
        context.sendBroadcast(intent);
        // True only means the broadcast was sent, since no receiver confirms it; exceptions from
        // sending are not caught here.
        return true;
    }

    @Override
    public List<String> getSupportedPackages() {
        return Arrays.asList("com.vivo.launcher", "com.bbk.launcher2");
    }
}
