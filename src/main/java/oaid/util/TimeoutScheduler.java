/*
 * Runs a delayed error report on a one-thread scheduled executor. scheduleTimeout queues a task
 * that, after timeout milliseconds, calls reporter.reportError with code 1023 and a message built
 * from the timeout in whole seconds, plus the caller's key, type and timing values; shutdown stops
 * pending tasks.
 */
package oaid.util;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import oaid.report.RetryReporter;

public class TimeoutScheduler {
    public static ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);

    public static synchronized void shutdown() {
        if (executor != null) executor.shutdownNow();
    }

    public static void scheduleTimeout(final String key, final long timeout, final int type,
                                       final RetryReporter reporter,
                                       final long startTime, long remainTries, long endTime) {
        // Recreates the executor after shutdown so that scheduling keeps working.
        if (executor == null || executor.isShutdown())
            executor = new ScheduledThreadPoolExecutor(1);
        final long finalStartTime = startTime;
        final long finalRemainTries = remainTries;
        final long finalEndTime = endTime;
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                reporter.reportError(1023, 1023, "请求超过" + timeout / 1000L + "秒", "超时", type, key,
                        finalStartTime, finalRemainTries, finalEndTime);
            }
        }, timeout, TimeUnit.MILLISECONDS);
    }
}
