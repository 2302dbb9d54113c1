/*
 * Runs a runnable after a fixed delay on a shared executor and keeps only the latest request. Each
 * schedule call cancels a still-pending future before queuing the new one, so repeated calls
 * within the delay collapse into the last one.
 */
package app.schedule.backoff;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.net.util.CommonUtils;

public class DelayedTask {

    public final ScheduledExecutorService executor;
    public final int       delay;
    public final TimeUnit unit;

    public ScheduledFuture future;

    public DelayedTask(ScheduledExecutorService executor, int delay,
                       TimeUnit unit) {
        this.executor = executor;
        this.delay    = delay;
        this.unit     = unit;
    }

    public synchronized void schedule(Runnable runnable) {
        if (future != null && !future.isDone()) {
            CommonUtils.cancelFuture(future);
        }

        future = executor.schedule(runnable, delay, unit);
    }

    /**
     * Converts the configured delay to milliseconds; 2 SECONDS gives 2000.
     */
    public long getDelayMillis() {
        return unit.toMillis(delay);
    }

    /**
     * Cancels the last scheduled runnable. The field keeps that future, and the next schedule
     * checks whether it is done.
     */
    public synchronized void cancel() {
        CommonUtils.cancelFuture(future);
    }
}
