package com.quavatro.cyvozo.base.utils.concurrent;

import android.os.HandlerThread;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared threads, each made on first use.
 */
public final class ThreadPools {

    /** Unbounded pool for blocking I/O, e.g. the OkHttp dispatchers. */
    public static final Supplier<ExecutorService> IO_THREAD_POOL = Suppliers.memoize(Executors::newCachedThreadPool);

    /** One started background thread with a looper, for short tasks in order. */
    public static final Supplier<HandlerThread> LIGHT_WORK_BG_THREAD = Suppliers.memoize(() -> {
        HandlerThread thread = new HandlerThread("light-work-bg");
        thread.start();
        return thread;
    });

    private ThreadPools() {
    }
}
