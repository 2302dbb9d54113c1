/*
 * Runs an action no more often than a growing delay allows. The delay starts at initialDelay and
 * is multiplied after each run, capped at maxDelay. runWithBackoff runs the action at once when
 * enough time has passed and otherwise schedules a single retry on the given executor. reset
 * returns to the initial delay and cancels that retry. Times are milliseconds from
 * CommonUtils.elapsedRealtime.
 */
package app.schedule.backoff;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.net.util.CommonUtils;

public class BackoffRunner {

    public final int   initialDelay;
    public final float multiplier;
    public final int   maxDelay;

    /**
     * -1 means no delay has been chosen yet. getDelay and increaseDelay treat any value of 0 or
     * below as initialDelay.
     */
    public int currentDelay = -1;

    public ScheduledFuture pendingFuture;

    public volatile long lastRunTime;

    public BackoffRunner(int initialDelay, float multiplier, int maxDelay) {
        this.initialDelay = initialDelay;
        this.multiplier   = multiplier;
        this.maxDelay     = maxDelay;
    }

    public synchronized int getDelay() {
        if (currentDelay <= 0) {
            this.currentDelay = initialDelay;
        }

        return currentDelay;
    }

    public synchronized void increaseDelay() {
        if (currentDelay <= 0) {
            currentDelay = initialDelay;
        } else {
            // With initial 1000, multiplier 2 and max 5000, successive waits are 1000, 2000, 4000,
            // 5000, 5000. The int cast truncates the product.
            currentDelay = Math.min((int) (currentDelay * multiplier),
                                maxDelay);
        }
    }

    public synchronized void reset() {
        currentDelay = -1;
        cancelPending();
    }

    public synchronized void cancelPending() {
        CommonUtils.cancelFuture(pendingFuture);
    }

    public void runWithBackoff(ScheduledExecutorService executor,
                               Runnable             action) {
        // lastRunTime starts at 0, so the first call runs at once whenever the elapsed clock
        // already exceeds the delay.
        long since = CommonUtils.elapsedRealtime() - lastRunTime;
        if (since >= getDelay()) {
            // 距上次执行已超过当前延迟，立即执行，并增加退避
            lastRunTime = CommonUtils.elapsedRealtime();

            action.run();

            increaseDelay();
        } else {
            // 上次执行还未太久远，延时执行
            long delay = getDelay() - since;
            synchronized (this) {
                // At most one retry is outstanding, and calls that arrive while it waits are
                // dropped. The retry re-enters runWithBackoff to check the time again. For
                // example, with a 2000 delay and 500 ms since the last run, it fires in 1500 ms.
                if (pendingFuture == null || pendingFuture.isDone()) {
                    // 没有待执行的任务时才安排延时执行
                    pendingFuture = executor.schedule(() ->
                        runWithBackoff(executor, action), delay,
                        TimeUnit.MILLISECONDS);
                }
            }
        }
    }
}
