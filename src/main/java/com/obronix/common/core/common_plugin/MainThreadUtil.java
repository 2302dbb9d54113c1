package com.obronix.common.core.common_plugin;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        if (isOnUiThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
