/*
 * Stores the SDK's values in one private shared-preferences file.
 */
package oaid.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own small settings file.
 */
public class SettingsStore {
    public static final String KEY_OAID = "oaid";
    private static final String FILE_NAME = "oaid_settings";

    private static SharedPreferences prefs(Context context) {
        // Any caller context maps to the application context, so every call reaches the same file.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply saves in the background, and reads see the value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }
}
