/*
 * Badge writer for a single launcher package that sends the count through a content-provider call.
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
 * Oppo 角标
 */

public class OppoBadger implements Badger {

    @Override
    public boolean setBadgeCount(Context context, int count) {
        return setCount(context, count);
    }

    public final boolean setCount(Context context, int count) {
        try {
            String launcherClassName = LauncherUtils.getLauncherClassName(context);
            // If no launcher class name is found, returns false without calling the provider.
            if (TextUtils.isEmpty(launcherClassName)) return false;
            Bundle extra = new Bundle();
            // Counts above 99 are capped, so 150 is sent as 99.
            extra.putInt("app_badge_count", Math.min(count, 99));
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extra);
            // True only means the provider call did not throw.
            return true;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return false;
    }

    @Override
    public List<String> getSupportedPackages() {
        return Collections.singletonList("com.oppo.launcher");
    }
}
