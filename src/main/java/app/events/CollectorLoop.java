/*
 * While the collector is running, waits up to ten seconds on the collector's queue, then asks its
 * sender to flush; interrupts are ignored and the loop carries on.
 */
package app.events;

import java.util.concurrent.TimeUnit;

public class CollectorLoop implements Runnable {
    public final EventsCollector collector;

    public CollectorLoop(EventsCollector collector) {
        this.collector = collector;
    }

    @Override
    public void run() {
        while (EventsCollector.getRunning(collector)) {
            try {
                EventsCollector.getQueue(collector).poll(10, TimeUnit.SECONDS);
                EventsCollector.getSender(collector).flush(false);
            } catch (InterruptedException e) {
            }
        }
    }
}
