/*
 * Lets one thread wait for an initialization status while another sets it, signals through a
 * one-slot queue and releases a single-count latch.
 */
package app.install.data;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ResultWaiter {
    public volatile InitStatus result = null;
    public CountDownLatch latch = new CountDownLatch(1);
    public LinkedBlockingQueue queue = new LinkedBlockingQueue(1);
    public Object token = new Object();

    public void setResult(InitStatus result) {
        this.result = result;
    }

    public boolean awaitSuccess() {
        return awaitSuccessWithin(10);
    }

    public boolean awaitSuccessWithin(long seconds) {
        // A finished status other than SUCCESS skips the wait and returns false at once.
        if (result == null || result == InitStatus.NOT_INITIALIZED || result == InitStatus.INITIALIZING) {
            // The queue holds one token, so a second offer before a poll is dropped without error.
            queue.offer(token);
            try {
                // A wait of seconds + 1, so the default 10 gives up to 11 seconds; a timeout falls
                // through to the status check.
                latch.await(seconds + 1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Interrupted: report whatever result is set now
            }
        }
        return result == InitStatus.SUCCESS;
    }

    public void release() {
        // The latch counts once, so after release every later wait returns at once.
        latch.countDown();
    }

    public InitStatus getResult() {
        return result;
    }

    public Object pollMessage(long seconds) throws InterruptedException {
        return queue.poll(seconds, TimeUnit.SECONDS);
    }
}
