/*
 * Moves work of the location library onto the main thread or onto a shared unbounded cached pool.
 */
package com.quavatro.cyvozo.location.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the location library's work on the main thread or on a worker thread.
 */
public final class ThreadUtils {

    private static final ExecutorService SUB_THREADS = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    public static void runOnMainThread(Runnable runnable) {
        // Already on the main thread the runnable runs at once and synchronously; otherwise it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void runOnSubThread(Runnable runnable) {
        SUB_THREADS.execute(runnable);
    }
}
