/*
 * Base for work with an optional timeout: run() posts a TimeoutRunnable to the main-thread
 * Handler, due after timeout milliseconds, then calls doWork() on the calling thread. Subclasses
 * use unschedule() to drop the pending timeout and isCancelled() to check for cancel().
 */
package cn.com.chinatelecom.account.api.auth;

import android.os.Handler;
import android.os.Looper;

public abstract class DelayedTask implements Runnable {
    /**
     * Shared by every instance and bound to the main looper, so timeout callbacks run on the main
     * thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    public long timeout;

    public TimeoutRunnable timeoutRunnable;

    // Set by cancel(); the argument of cancel() is ignored.
    public boolean cancelled = false;

    public DelayedTask(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Leaves timeout at 0, so run() schedules no timeout.
     */
    public DelayedTask() {
    }

    public abstract void doWork();

    public final void cancel(boolean unused) {
        this.cancelled = true;
    }

    public void onFinish() {
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final void unschedule() {
        try {
            if (this.timeoutRunnable != null) {
                handler.removeCallbacks(this.timeoutRunnable);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Schedules the timeout callback on the main thread before doing the work.
        if (this.timeout > 0) {
            this.timeoutRunnable = new TimeoutRunnable(this);
            handler.postDelayed(this.timeoutRunnable, this.timeout);
        }
        doWork();
    }
}
