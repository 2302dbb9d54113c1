/*
 * Supplies host-app values to callers. It derives a channel name with a fixed fallback, a version
 * string from the package version, the user id from UserInfoPlugin, and the Android ID passed
 * through HexUtil.encodeReversedHex. It also keeps a push token and a session id in memory. Those
 * two start empty and change only through their setters on the shared instance; the other values
 * are computed from the given Context on each call.
 */
package app.startup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.flutter.plugins.UserInfoPlugin;

import app.base.utils.channel.ChannelHelper;

/**
 * 代表当前运行的宿主App
 */
public class AppInfo {

    /**
     * Empty rather than null until setPushToken runs.
     */
    public String pushToken = "";

    public String sessionId = "";

    public String getChannel(Context ctx) {
        String channelName = ChannelHelper.getChannelName(ctx);
        // Both null and empty channel names fall back to the fixed default.
        if (TextUtils.isEmpty(channelName)) {
            channelName = "TG000017151";
        }

        return channelName;
    }

    public String getAppVersion(Context ctx) {
        // The fixed prefix and the _Android suffix wrap versionName, so 2.3.1 gives the prefix,
        // then 2.3.1, then _Android. This preset, with 1.0.0 in that position, is returned when
        // the package lookup fails.
        String versionName = "SWEETLOVE1.0.0_Android";
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

            versionName = "SWEETLOVE" + info.versionName + "_Android";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String getUid(Context ctx) {
        return UserInfoPlugin.getUid(ctx);
    }

    public String getAndroidId(@NonNull Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android ID maps to an empty string, so callers always receive a String.
        if (androidId != null) {
            return HexUtil.encodeReversedHex(androidId);
        } else {
            return "";
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public static AppInfo getInstance() {
        return InstanceHolder.getInstance();
    }

    public static final class InstanceHolder {

        public static final AppInfo INSTANCE = new AppInfo();

        public static AppInfo getInstance() {
            return INSTANCE;
        }
    }

}
