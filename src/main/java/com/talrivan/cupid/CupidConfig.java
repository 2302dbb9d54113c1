/*
 * Decides whether the app uses the test environment: init reads the flag from UserInfoPlugin only
 * when globalUseTestEnv is set and caches it, and isTestEnv returns that cached value, or false
 * whenever globalUseTestEnv is false.
 */
package com.talrivan.cupid;

import android.content.Context;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;

import io.flutter.plugins.UserInfoPlugin;

public class CupidConfig {
    /**
     * Master switch that must be set before init, since init reads it once; clearing it later
     * still makes isTestEnv return false.
     */
    public static boolean globalUseTestEnv = false;
    private static PreferenceStore.BooleanStore sTestEnvStore;
    private static final String ENV_PREFER = "key_is_test_env";
    /**
     * Starts true, so if globalUseTestEnv is set but init never ran, isTestEnv returns true.
     */
    private static boolean isUsingTestEnv = true;

    public static void init(Context context) {
        if (globalUseTestEnv) {
            isUsingTestEnv = UserInfoPlugin.getIsTestEnv(context);
        } else {
            isUsingTestEnv = false;
        }
        Log.i("cupid:CupidConfig", "init: isUsingTestEnv:" + isUsingTestEnv);
    }

    static {
        sTestEnvStore = PreferenceStore.ofBoolean(ENV_PREFER, true);
    }

    public static boolean isTestEnv() {
        Log.i("cupid:CupidConfig", "init: isUsingTestEnv:" + isUsingTestEnv);
        if (globalUseTestEnv) {
            return isUsingTestEnv;
        } else {
            return false;
        }
    }
}
