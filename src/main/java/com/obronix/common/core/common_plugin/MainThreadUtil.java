/*
 * Runs work on Android's main thread: inline when already there, otherwise posted to the main
 * looper.
 */
package com.obronix.common.core.common_plugin;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadUtil {

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        if (isOnUiThread()) {
            runnable.run();
        } else {
            // Posting returns at once, and the runnable runs later.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
