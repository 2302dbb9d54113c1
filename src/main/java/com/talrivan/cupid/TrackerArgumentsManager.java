/*
 * Supplies the values attached to tracking logs: channel, client version string, user id, Android
 * ID, and the smid and oaid strings. One lazily created instance is shared through getInstance.
 * The context-based getters compute their value fresh on each call, while smid and oaid are empty
 * strings until the package-level setters store them.
 */
package com.talrivan.cupid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.leon.channel.helper.ChannelReaderUtil;

import io.flutter.plugins.UserInfoPlugin;

public class TrackerArgumentsManager {

    /**
     * Production and test upload endpoints; nothing in this class chooses between them.
     */
    public static final String MAIDIAN_LOG_UPLOAD = "https://tracker.sample-host.example/log/upload";
    public static final String TEST_MAIDIAN_LOG_UPLOAD = "http://test-tracker.sample-host.example/log/upload";

    private String smid = "";
    private String oaid = "";

    /**
     * 静态内部类 应用场景：可以方便对一个静态成员进行保护，并且对类内的静态成员实现延迟初始化。
     */
    private static final class TrackerArgumentsManagerHolder {
        /**
         * The holder class loads only on the first getInstance call, and the JVM's
         * class-initialization lock ensures a single construction even with concurrent callers.
         */
        private static final TrackerArgumentsManager INSTANCE =
                new TrackerArgumentsManager();
    }

    public static TrackerArgumentsManager getInstance() {
        return TrackerArgumentsManagerHolder.INSTANCE;
    }

    private TrackerArgumentsManager() {

    }

    public String getChannel(Context context) {
        String channel = ChannelReaderUtil.getChannel(context);
        // Falls back to the fixed default channel when the channel reader returns null or an empty
        // string.
        if (TextUtils.isEmpty(channel)) {
            //没有获取到则使用默认渠道
            channel = "TG000017151";
        }
        Log.d("ShuziLmPlugin", "channel=" + channel);
        return channel;
    }

    public String getCv(Context context) {
        String cv;
        try {
            // Joins a fixed prefix, the versionName and "_Android"; for example, versionName 2.3.1
            // gives the prefix followed by 2.3.1_Android.
            cv = "SWEETLOVE" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "_Android";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, version 1.0.0 is reported with the same prefix and
            // suffix.
            cv = "SWEETLOVE1.0.0_Android";
        }
        return cv;
    }

    public String getUid(Context context) {
        return UserInfoPlugin.getUid(context);
    }

    public String getDevi(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString returns null when the setting is absent, so null is turned
        // into an empty string.
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    public String getSmid() {
        return smid;
    }

    public String getOaid() {
        return oaid;
    }

    /**
     * Package-private, so only code in com.talrivan.cupid can replace the empty defaults.
     */
    void setSmid(String smid) {
        this.smid = smid;
    }

    void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
