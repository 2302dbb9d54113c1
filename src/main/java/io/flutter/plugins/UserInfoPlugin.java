/*
 * Keeps the user id and a few flags in one lazily opened SharedPreferences file, shared through
 * static fields, and exposes them to Dart over a method channel. Dart's "setUid" writes the id
 * both to the static cache and to the "network_uid" key, while native callers read it back through
 * getUid, which falls back to the stored key when the cache is empty. "isTestEnv" stores a flag
 * and "checkIsChineseCharacter" tests a string. createPrefsIfNeeded must run before any direct use
 * of preferences, which registration and engine attach both do.
 */
package io.flutter.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UserInfoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler
{
    public static final String SHARED_PREFERENCES_NAME = "FlutterSharedPreferences";
    public static final String NAME = "com.talrivan.cupid/account";

    public MethodChannel channel;

    /**
     * Empty until setUid runs; getUid treats empty as not set and reads the stored value instead.
     */
    public static String sUid = "";

    public static SharedPreferences preferences;

    public static void setUid(String uid)
    {
        UserInfoPlugin.sUid = uid;
    }

    public static String getUid(Context context)
    {
        String uid = sUid;
        // For example, after a restart sUid is "" again, so the id saved by the last setUid call
        // is read from "network_uid"; if none was ever saved the result is "".
        if (TextUtils.isEmpty(uid))
        {
            createPrefsIfNeeded(context);
            uid = preferences.getString("network_uid", "");
        }
        return uid;
    }

    public static boolean isNetworkDebugEnable(Context context)
    {
        createPrefsIfNeeded(context);
        return preferences.getBoolean("flutter.key_enable_network_debug", false);
    }

    /**
     * Opens the file once and keeps it in the static field; the application context is used so the
     * field holds no activity.
     */
    public static void createPrefsIfNeeded(Context context)
    {
        if (preferences == null)
        {
            preferences = context.getApplicationContext()
                                 .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Unlike the getters, this does not open the file itself, so it relies on an earlier
     * createPrefsIfNeeded call; commit writes synchronously.
     */
    public static void setIsTestEnv(boolean isTestEnv)
    {
        preferences.edit().putBoolean("key_is_test_env", isTestEnv).commit();
    }

    public static boolean getIsTestEnv(Context context)
    {
        createPrefsIfNeeded(context);
        // If the key was never written, the result is true.
        return preferences.getBoolean("key_is_test_env", true);
    }

    public static void registerWith(FlutterActivity activity)
    {
        if (activity.hasPlugin(NAME))
        {
            return;
        }

        UserInfoPlugin instance = new UserInfoPlugin();
        final MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(instance);

        createPrefsIfNeeded(activity);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding)
    {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);

        createPrefsIfNeeded(flutterPluginBinding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding)
    {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result)
    {
        if (call.method.equals("setUid"))
        {
            String uid = call.argument("uid");
            // A missing uid argument leaves both the cache and the stored value unchanged, and the
            // call still gets a null reply below.
            if (uid != null)
            {
                setUid(uid);
                preferences.edit().putString("network_uid", uid).commit();
            }

        }
        else if (call.method.equals("isTestEnv"))
        {
            try
            {
                // A missing argument gives null, which throws when unboxed for setIsTestEnv; the
                // exception is caught and the call still ends with the null reply below.
                Boolean isTestEnv = call.argument("isTestEnv");
                setIsTestEnv(isTestEnv);
            } catch (Exception e)
            {
                String msg = e.getMessage();
            }
        }
        else if (call.method.equals("checkIsChineseCharacter"))
        {
            String content = call.argument("content");
            boolean isChineseCharacter = isAllChineseCharacter(content);
            result.success(isChineseCharacter);
            return;
        }
        result.success(null);
    }

    /**
     * 检查是否全部都是汉字
     */
    public static boolean isAllChineseCharacter(String content)
    {
        // Null or empty input gives false, so "" does not count as all Chinese; the first char
        // outside the range ends the loop with false.
        if (TextUtils.isEmpty(content))
        {
            return false;
        }
        char[] chars = content.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            char c = chars[i];
            if (!isChinese(c))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否为汉字
     */
    public static boolean isChinese(char c)
    {
        // Both bounds are inclusive: 0x4E00 and 0x9FBB return true, 0x9FBC returns false, and 'a'
        // (0x61) returns false. Each char is tested alone, so a character stored as two surrogate
        // chars always fails.
        if (c >= 0x4E00 && c <= 0x9FBB)
        {
            return true;
        }
        return false;
    }
}
