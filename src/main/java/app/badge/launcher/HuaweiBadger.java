/*
 * Sets this app's icon badge count by calling a launcher content provider's change_badge method
 * with the package, the launcher activity class and the count in a Bundle.
 */
package app.badge.launcher;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import app.plugins.badge.util.LauncherUtils;

/**
 * Huawei 角标: the launcher's badge provider.
 */
public class HuaweiBadger implements Badger {

    @Override
    public boolean setBadgeCount(Context context, int count) {
        // Any exception, such as the provider being absent on this device, is printed and reported
        // as false rather than thrown.
        try {
            String launcherClassName = LauncherUtils.getLauncherClassName(context);
            // Without a launcher activity there is no class to badge, so nothing is sent.
            if (TextUtils.isEmpty(launcherClassName)) return false;
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launcherClassName);
            extra.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public List<String> getSupportedPackages() {
        return Collections.singletonList("com.huawei.android.launcher");
    }
}
