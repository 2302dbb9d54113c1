/*
 * Provides one process-wide Scheduler that runs work on the Looper of the background thread from
 * ThreadPools.LIGHT_WORK_BG_THREAD. workThread returns it from the lazily created shared instance.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;

import java.util.concurrent.atomic.AtomicReference;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public class WorkSchedulers {

    public static final AtomicReference<WorkSchedulers> INSTANCE = new AtomicReference<>();

    public static WorkSchedulers getInstance() {
        for (;;) {
            WorkSchedulers current = INSTANCE.get();
            if (current != null) {
                return current;
            }
            current = new WorkSchedulers();
            // If two threads race, both may construct an instance, but only the first
            // compareAndSet wins, and the loser's next loop returns that winner.
            if (INSTANCE.compareAndSet(null, current)) {
                return current;
            }
        }
    }

    public final Scheduler workThreadScheduler;

    /**
     * Instantiates a new Work schedulers.
     */
    public WorkSchedulers() {
        this.workThreadScheduler = AndroidSchedulers.from(ThreadPools.LIGHT_WORK_BG_THREAD.get().getLooper());
    }

    /**
     * 工作线程的调度器.
     *
     * @return 工作线程的调度器
     */
    public static Scheduler workThread() {
        return getInstance().workThreadScheduler;
    }
}
